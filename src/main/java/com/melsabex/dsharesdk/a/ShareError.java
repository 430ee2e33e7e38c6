/*
 * Immutable description of a failed share or sign-in, passed to ShareListener.onFailure: a numeric
 * code, a short message and detail text.
 */
package com.melsabex.dsharesdk.a;

public class ShareError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public ShareError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
