/*
 * Creates HttpGetRequest objects from a URL and a parameter map, and keeps no state of its own.
 */
package net.jalvovia;

import java.util.Map;

public class HttpGetRequestFactory {

    public HttpGetRequestFactory() {
    }

    public HttpGetRequest create(String url, Map params) {
        return new HttpGetRequest(url, params);
    }
}
