// Stand-in for the Facebook SDK, a sign-in service (not served).
package com.facebook.share.model;

public abstract class ShareMedia {
}
