/*
 * Holds one ad unit's configuration (its sequence, name, two type codes, unit id and three
 * tracking strings) along with runtime timing and retry counters. getJSONObject and
 * createFromJSONStr turn the configuration into JSON text and back. The timing and retry counters
 * are left out of that JSON, so a round trip resets them to zero. Callers stamp setAdRequestTime
 * when an ad is requested and setAdLoadTime when it loads, then read the elapsed times from the
 * matching getters.
 */
package in.mellavo.common;

import android.util.Log;

import org.json.JSONObject;

public class AdUnit {

    // this is sequence number of the adunit in list of adunits
    private int sequence;
    // this is the name of the ad unit
    private String name;
    private int mediationAdType;
    private int psAdType;
    private String adUnitId;
    private String trackP;
    private String trackG;
    private String trackC;
    /**
     * Runtime counters, never serialized; they start at zero in every instance, including one
     * rebuilt from JSON.
     */
    private long adRequestTime = 0;
    private long adLoadTime = 0;
    private int retryAttempt = 0;

    /**
     * Used only by createFromJSONStr as its fallback, which leaves every int at zero and every
     * string, trackC included, null.
     */
    private AdUnit(){}

    /**
     * trackC is not a parameter here; it stays null until setTrackC is called.
     */
    public AdUnit(int sequence, String adUnitName, int mediationAdType, String adUnitId, String trackP, String trackG, int psAdType){
        this.sequence = sequence;
        this.name = adUnitName;
        this.mediationAdType = mediationAdType;
        this.adUnitId = adUnitId;
        this.trackP = trackP;
        this.trackG = trackG;
        this.psAdType = psAdType;
    }

    public int getSequence(){ return this.sequence; }
    public String getName(){ return this.name; }
    public int getMediationAdType() {return this.mediationAdType; }
    public int getPsAdType() {return this.psAdType; }
    public String getAdUnitId(){ return this.adUnitId; }
    public String getTrackG(){ return this.trackG; }
    public String getTrackP(){ return this.trackP; }
    public String getTrackC(){ return this.trackC; }

    public void setAdUnitId(String adUnitId){ this.adUnitId = adUnitId; }
    public void setTrackC(String trackC){ this.trackC = trackC; }

    public void setAdRequestTime(){ this.adRequestTime = PSUtil.getCurrentTimestamp(); }
    public void setAdLoadTime(){ this.adLoadTime = PSUtil.getCurrentTimestamp(); }

    public int getRetryAttempt(){ return this.retryAttempt; }
    /**
     * Counts retries until resetRetryAttempt is called; nothing in this class caps the count.
     */
    public void incRetryAttempt(){ this.retryAttempt++; }
    public void resetRetryAttempt(){ this.retryAttempt = 0; }

    /**
     * Elapsed time since setAdRequestTime, in the units of PSUtil.getCurrentTimestamp: stamped at
     * 1000 and read at 1450 gives 450. Without an earlier stamp the field is still 0, so the raw
     * current timestamp comes back.
     */
    public long getAdTimeToLoad(){ return PSUtil.getCurrentTimestamp()-this.adRequestTime; }
    /**
     * Same subtraction, measured from the stamp set by setAdLoadTime.
     */
    public long getAdTimeToShow(){ return PSUtil.getCurrentTimestamp()-this.adLoadTime; }

    /**
     * Any exception from put is swallowed, so the caller gets whatever keys were written before it
     * rather than an error.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("sequence", this.sequence);
            jsonObject.put("name", this.name);
            jsonObject.put("mediationAdType", this.mediationAdType);
            jsonObject.put("adUnitId", this.adUnitId);
            jsonObject.put("trackP", this.trackP);
            jsonObject.put("trackG", this.trackG);
            jsonObject.put("trackC", this.trackC);
            jsonObject.put("psAdType", this.psAdType);
        }catch (Exception ex){}
        return jsonObject;
    }

    /**
     * Never returns null. A null input, unparsable JSON, or any of the seven keys before trackC
     * missing all yield a default AdUnit; a missing trackC stays null, as getJSONObject drops it.
     */
    public static AdUnit createFromJSONStr(String jsonStr){

        if(jsonStr == null){
            return new AdUnit();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int sequence = jsonObject.getInt("sequence");
            String name = jsonObject.getString("name");
            int mediationAdType = jsonObject.getInt("mediationAdType");
            int psAdType = jsonObject.getInt("psAdType");
            String adUnitId = jsonObject.getString("adUnitId");
            String trackP = jsonObject.getString("trackP");
            String trackG = jsonObject.getString("trackG");
            String trackC = jsonObject.optString("trackC", null);

            AdUnit adUnit = new AdUnit(sequence, name, mediationAdType, adUnitId, trackP, trackG, psAdType);
            adUnit.setTrackC(trackC);
            return adUnit;
        }
        catch(Exception ex){
            Log.e("jigsaw", "ads log: Exception when parsing json string:"+ex);
            return new AdUnit();
        }
    }
}
