/*
 * Immutable status code and body pair produced by HttpGetRequest.execute; the body is null when no
 * stream was read.
 */
package net.jalvovia;

public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
    public String getBody() {
        return body;
    }
    public int getStatusCode() {
        return statusCode;
    }
}
