// Stand-in for ironSource mediation, an ad service (not served).
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

public class IronSourceSegment {
    public String segmentName;
    final Map<String, String> customs = new HashMap<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setCustom(String key, String value) {
        customs.put(key, value);
    }
}
