package com.valreren.app.api.exception;

/**
 * Failure of an API call, delivered to task listeners; the message, when set, is the server's.
 */
public class ApiException extends Exception {

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }
}
