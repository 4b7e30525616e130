/*
 * Stand-in for the Facebook SDK's FacebookRequestError (com.facebook), the error of a Graph API
 * request of the Facebook sign-in service that can't be reached from here.
 */
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
