package com.valreren.app.next.request;

/**
 * A blocking Volley request was interrupted or ended with an error.
 */
public class FailRequestException extends Exception {
}
