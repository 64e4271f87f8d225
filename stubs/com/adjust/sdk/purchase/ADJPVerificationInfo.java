// Stand-in for Adjust's purchase SDK (not served): the outcome of one verification.
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
    private final ADJPVerificationState state;
    private final String message;

    public ADJPVerificationInfo(ADJPVerificationState state, String message) {
        this.state = state;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
