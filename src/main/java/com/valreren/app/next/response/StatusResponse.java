/*
 * A response holding a single status object with a numeric code and a message.
 */
package com.valreren.app.next.response;

public class StatusResponse implements ResponseInterface {
    public Status status;

    public static class Status {
        public int code;
        public String message;
    }
}
