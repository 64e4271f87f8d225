// Stand-in for Adjust's SDK (not served). Adjust's server cannot be had: what the app tracks is kept
// in memory and logged. The adid, which Adjust's server hands out, is made on first use; the
// attribution is organic until a referrer arrives, whose utm_source and utm_campaign it then takes.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final List<JSONObject> trackedAdRevenue = new ArrayList<>();
    public static final List<Uri> openedUrls = new ArrayList<>();
    public static String referrer;
    private static String adid;

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.eventToken + " " + event.partnerParameters);
        trackedEvents.add(event);
    }

    public static synchronized void trackAdRevenue(String source, JSONObject payload) {
        Log.i("Adjust", "ad revenue from " + source + ": " + payload);
        trackedAdRevenue.add(payload);
    }

    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }

    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }

    public static synchronized AdjustAttribution getAttribution() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        if (referrer != null) {
            Uri parsed = Uri.parse("?" + referrer);
            attribution.network = parsed.getQueryParameter("utm_source");
            attribution.campaign = parsed.getQueryParameter("utm_campaign");
            attribution.trackerName = attribution.network + "::" + attribution.campaign;
        }
        return attribution;
    }
}
