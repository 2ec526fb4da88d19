package com.valreren.app.api.exception;

/**
 * The server refused the access token (HTTP 401); also posted on the bus to end the session.
 */
public class NotAuthorizedException extends ApiException {
}
