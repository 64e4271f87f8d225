// Stand-in for Adjust's SDK (not served): the attribution of this install.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String adgroup;
    public String campaign;
    public String creative;
}
