// Stand-in for Adjust's purchase SDK (not served).
package com.adjust.sdk.purchase;

public enum ADJPLogLevel {
    DEBUG
}
