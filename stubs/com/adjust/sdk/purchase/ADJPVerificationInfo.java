// Stand-in for Adjust's purchase SDK (not served): the outcome of one verification.
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
    private final ADJPVerificationState state;

    public ADJPVerificationInfo(ADJPVerificationState state) {
        this.state = state;
    }

    public ADJPVerificationState getVerificationState() {
        return state;
    }
}
