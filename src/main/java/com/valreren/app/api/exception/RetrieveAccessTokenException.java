package com.valreren.app.api.exception;

/**
 * The OAuth token endpoint refused to give an app token; also posted on the bus to end the session.
 */
public class RetrieveAccessTokenException extends ApiException {
}
