package com.valreren.app.next.response;

/**
 * Marker for the objects a Volley ApiRequest hands to its listener.
 */
public interface ResponseInterface {
}
