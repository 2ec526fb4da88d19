package com.valreren.app.api.exception;

/**
 * The server knows no app under the requested name or container code.
 */
public class AppNotExistsApiException extends ApiException {
}
