/*
 * Checked exception that carries a numeric error code beside the message. The factory methods fix
 * the codes: -2 not installed, -3 not configured, -4 extras missing, -5 unsupported share type,
 * and -6 for an unsupported image or file type.
 */
package com.melsabex.dsharesdk.a;

public class ShareException extends Exception {
    private int errorCode;

    /**
     * Messages built without a code get -1, as the unknown-platform error in PlatformManager and
     * the unknown-target error in QQPlatform do.
     */
    public ShareException(String msg) {
        this(msg, -1);
    }

    public ShareException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public static ShareException imageTypeUnsupported(ShareParams.ImageType type) {
        return new ShareException("share image type [" + type + "] not support", -6);
    }

    public static ShareException shareTypeUnsupported(ShareParams.ShareType type) {
        return new ShareException("share type [" + type + "] not support", -5);
    }

    /**
     * Uses the same -6 as imageTypeUnsupported, so only the message tells the two apart.
     */
    public static ShareException fileTypeUnsupported(Object file) {
        return new ShareException("share file type [" + file + "] not support", -6);
    }

    public static ShareException notConfigured(String name) {
        return new ShareException(name + " not config share info." +
                "Please config it by call 'DShareSdk.putShareInfo' method", -3);
    }

    public static ShareException notInstalled(String name) {
        return new ShareException(name + " not installed" + "Please install Wechat", -2);
    }

    public static ShareException extraMissing(String name) {
        return new ShareException(name + " Extra message is missing", -4);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
