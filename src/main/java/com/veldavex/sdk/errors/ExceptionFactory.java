/*
 * Builds OTException values: one general factory and three fixed errors for the session values
 * that start must supply.
 */
package com.veldavex.sdk.errors;

import com.veldavex.sdk.exception.ErrorLevel;
import com.veldavex.sdk.exception.OTException;

public class ExceptionFactory {

    /**
     * The other factories pass their fixed code, message and CRITICAL level through here.
     */
    public static OTException create(int code, String message, ErrorLevel level) {
        return new OTException(code, message, level);
    }

    public static OTException missingSecretKey() {
        return create(1001, "The secret key is missing. Start the session with your secret key.", ErrorLevel.CRITICAL);
    }

    public static OTException missingAppId() {
        return create(1002, "The app id is missing. Start the session with your app id.", ErrorLevel.CRITICAL);
    }

    public static OTException missingUserId() {
        return create(1003, "The user id is missing. Start the session with your user id.", ErrorLevel.CRITICAL);
    }
}
