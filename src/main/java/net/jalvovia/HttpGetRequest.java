/*
 * Performs a single HTTPS GET and returns its status code and UTF-8 body as an HttpResponse. The
 * constructor fixes the base URL and query parameters, and addHeader collects request headers.
 * execute builds the URL through appendQuery and encodeParams, opens the connection, sends the
 * headers and reads the body with readStream. Headers must be added before execute, and each
 * execute call opens a new connection.
 */
package net.jalvovia;

import crashlytics.CrashlyticsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

    private final String baseUrl;
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.baseUrl = url;
        this.params = params;

        headers = new HashMap<String, String>();
    }

    public HttpResponse execute() throws IOException {
        int responseCode = 0;
        InputStream inputStream = null;
        HttpsURLConnection urlConnection = null;
        String result = null;

        try {
            String fullUrl = appendQuery(baseUrl, params);
            CrashlyticsLogger.getInstance().debug("GET Request URL: " + fullUrl);
            // The cast requires an https URL; an http URL yields a connection that is not an
            // HttpsURLConnection, so the cast throws ClassCastException.
            urlConnection = (HttpsURLConnection) (new URL(fullUrl)).openConnection();
            // Both timeouts are in milliseconds, giving 10 seconds to connect and 10 seconds to
            // wait for data.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");

            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            // For an error status the connection throws here, so the IOException propagates after
            // the finally block closes the connection, and no HttpResponse is returned.
            inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                result = readStream(inputStream);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new HttpResponse(responseCode, result);
    }

    public HttpGetRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * The map must hold at least one entry, because the first entry is read without a hasNext
     * check; an empty map throws NoSuchElementException. Keys are appended as given, only values
     * are URL-encoded, and a null value becomes an empty string, so q="a b" then x=null gives
     * q=a+b&x= in that iteration order.
     */
    private String encodeParams(Map<String, String> mapParams) throws UnsupportedEncodingException {
        StringBuilder postParams = new StringBuilder();

        Iterator<Map.Entry<String, String>> iterator = mapParams.entrySet().iterator();
        Map.Entry<String, String> firstElement = iterator.next();

        postParams.append(firstElement.getKey()).append("=")
                .append(firstElement.getValue() != null ? URLEncoder.encode(firstElement.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            Map.Entry<String, String> element = iterator.next();

            postParams.append("&")
                    .append(element.getKey()).append("=")
                    .append(element.getValue() != null ? URLEncoder.encode(element.getValue(), "UTF-8") : "");
        }

        return postParams.toString();
    }

    /**
     * Example: base /p with query a=1 gives /p?a=1, base /p?k=2 gives /p?k=2&a=1, and base /p?k=2&
     * also gives /p?k=2&a=1 because no second separator is added.
     */
    private String appendQuery(String url, Map<String, String> extra) throws UnsupportedEncodingException {
        String query = encodeParams(extra);

        if (query.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            return url + (!url.endsWith("&") ? "&" + query : query);
        }
        return url + "?" + query;
    }

    private String readStream(InputStream inputStream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        char[] buffer = new char[8192];
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            int length = reader.read(buffer);
            if (length == -1) {
                break;
            }
            stringBuilder.append(buffer, 0, length);
        }
        return stringBuilder.toString();
    }
}
