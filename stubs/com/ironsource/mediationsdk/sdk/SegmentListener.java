// Stand-in for ironSource mediation, an ad service (not served).
package com.ironsource.mediationsdk.sdk;

public interface SegmentListener {
    void onSegmentReceived(String segment);
}
