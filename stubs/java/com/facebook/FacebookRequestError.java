// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments).
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
