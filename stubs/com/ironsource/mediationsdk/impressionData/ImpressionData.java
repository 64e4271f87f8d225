// Stand-in for ironSource mediation, an ad service (not served).
// The data of one shown ad.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject allData;

    public ImpressionData(JSONObject allData) {
        this.allData = allData;
    }

    public JSONObject getAllData() {
        return allData;
    }

    public String getAuctionId() {
        return allData.optString("auctionId", null);
    }

    public String getAdUnit() {
        return allData.optString("adUnit", null);
    }

    public String getAdNetwork() {
        return allData.optString("adNetwork", null);
    }

    public String getInstanceName() {
        return allData.optString("instanceName", null);
    }

    public String getInstanceId() {
        return allData.optString("instanceId", null);
    }

    public String getSegmentName() {
        return allData.optString("segmentName", null);
    }

    public Double getRevenue() {
        return allData.has("revenue") ? allData.optDouble("revenue") : null;
    }

    public String getPrecision() {
        return allData.optString("precision", null);
    }

    public String getEncryptedCPM() {
        return allData.optString("encryptedCPM", null);
    }
}
