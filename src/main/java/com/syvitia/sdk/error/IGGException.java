package com.syvitia.sdk.error;

/**
 * The SDK's error. A none exception (no code) means the call succeeded; an occurred one carries
 * the SDK's six-digit code, the situation ("10" business error, "20" failure) and, where it wraps
 * a lower-level error, that underlying exception.
 */
public class IGGException {

    private final String code;
    private final String readableMessage;
    private final String situation;
    private final IGGException underlyingException;

    private IGGException(String code, String readableMessage, String situation, IGGException underlyingException) {
        this.code = code;
        this.readableMessage = readableMessage;
        this.situation = situation;
        this.underlyingException = underlyingException;
    }

    public static IGGException noneException() {
        return new IGGException(null, null, null, null);
    }

    public static IGGException exception(String code, String readableMessage, String situation,
                                         IGGException underlyingException) {
        return new IGGException(code, readableMessage, situation, underlyingException);
    }

    public static IGGException exception(String code, String situation) {
        return new IGGException(code, null, situation, null);
    }

    public boolean isOccurred() {
        return code != null;
    }

    public String getCode() {
        return code;
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    @Override
    public String toString() {
        if (!isOccurred()) {
            return "IGGException(none)";
        }
        return "IGGException(code=" + code + ", situation=" + situation
                + (readableMessage == null ? "" : ", message=" + readableMessage)
                + (underlyingException == null ? "" : ", underlying=" + underlyingException) + ")";
    }
}
