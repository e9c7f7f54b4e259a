/*
 * Base for requests whose response is XML: subclasses supply the URL and the response class, and
 * may override headers, method and parameters. run builds the request with createRequest, executes
 * it through the Firebase Performance OkHttp wrapper, and on a 2xx status reads the body as UTF-8
 * and parses it with Simple XML into the class from clazz. Body and parse failures return null,
 * while transport and status failures throw HttpRequestException.
 */
package com.lanretix.android.mamoru.connection.file;

import androidx.annotation.Nullable;

import ContextProvider.AppContext;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.mamoru.connection.okhttp.HttpRequestException;
import com.lanretix.android.mamoru.connection.okhttp.OkHttpRequestBase;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @param <T> Response
 */
abstract public class XmlRequestBase<T> extends OkHttpRequestBase {
    private static final String TAG = XmlRequestBase.class.getSimpleName();

    public XmlRequestBase(int kind) {
        super(kind);
    }

    abstract public Class<T> clazz();

    abstract public String getUrl();

    @Nullable
    public Map<String, String> getHeaders() {
        // Returns a fresh, empty, mutable map on each call; subclasses override it to add headers.
        return new HashMap<>();
    }

    /**
     * @return 0:GET, 1:POST
     */
    public int getMethod() {
        return 0;
    }

    @Nullable
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    private Request createRequest() {
        Request.Builder builder = new Request.Builder();

        // Set before the getHeaders entries, which addHeader appends, so a User-Agent from
        // getHeaders is sent alongside this one rather than replacing it.
        builder.header("User-Agent", AppContext.buildUserAgent());

        Map<String, String> headers = getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        String url = getUrl();
        int method = getMethod();
        Map<String, String> params = getParams();
        // For GET, parameters become percent-encoded query pairs, so a map {id=7} turns a URL
        // without a query into url?id=7.
        if (method == 0) {
            //GET
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = uriBuilder.toString();
        } else if (method == 1) {
            //POST
            FormBody.Builder postBuilder = new FormBody.Builder();
            // POST sends the parameters as a form-encoded body and adds no query to the URL.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : getParams().entrySet()) {
                    postBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(postBuilder.build());
        }

        // A null URL fails in Uri.parse and an invalid one in builder.url, each with a
        // RuntimeException that run converts into code 1.
        return builder.url(url).build();
    }

    private T createResponse(Response response) {
        AppLogger.debug(TAG, "[createResponse] responseClass=" + clazz().getSimpleName());
        if (response == null) {
            AppLogger.debug(TAG, "[createResponse] response is null");
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            AppLogger.debug(TAG, "[createResponse] body is null");
            return null;
        }

        try {
            // The body is decoded as UTF-8 whatever charset the response declares, and body.bytes
            // reads it whole into memory.
            String resStr = new String(body.bytes(), StandardCharsets.UTF_8);
            AppLogger.debug(TAG, "[createResponse] response string=" + resStr);
            return parseResponse(resStr);

        } catch (IOException e) {
            // A read or parse failure is logged and gives null, so run returns null for a 2xx
            // response whose XML does not map to clazz.
            AppLogger.error(TAG, "[IOException]", e);
        } catch (Exception e) {
            AppLogger.debug(TAG, "[Exception]", e);
        }
        return null;
    }

    private T parseResponse(String resStr) throws Exception {
        Persister persister = new Persister();
        // strict=false skips elements and attributes the class does not declare instead of
        // failing.
        return persister.read(clazz(), resStr, false);
    }

    /**
     * Up to 3 attempts, only for DNS or TLS failures, 1.5 s apart. Other IO errors throw code 4 at
     * once; an error status throws with the response; anything else throws code 1.
     */
    @Nullable
    public T run() throws HttpRequestException {
        Request request;
        try {
            request = createRequest();
        } catch (RuntimeException e) {
            // A missing or malformed URL fails like any other request error.
            AppLogger.error(TAG, "[run]", e);
            throw new HttpRequestException(1);
        }
        OkHttpClient client = getClient();
        Call call = client.newCall(request);

        // Example: two UnknownHostExceptions then a success cost two 1.5 s waits and return the
        // parsed body; three failures in a row throw code 1.
        int tryCount = 3;
        while (tryCount > 0) {
            try {
                Response response = FirebasePerfOkHttpClient.execute(call);
                AbsAPIResponse.setServerDate(response);
                if (response.isSuccessful()) {
                    return createResponse(response);
                } else {
                    // Passed on to the caller with the response.
                    throw new HttpRequestException(response);
                }
            } catch (HttpRequestException httpRequestException) {
                // Caught first so the status error reaches the caller unchanged rather than
                // falling into the handlers below.
                throw httpRequestException;
            } catch (UnknownHostException | SSLException unknownHostException) {
                AppLogger.error(TAG, "[run]", unknownHostException);
                --tryCount;
                if (tryCount > 0) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {
                        AppLogger.warn(TAG, "[run]", e1);
                        return null;
                    }
                    // a call can be executed only once, so retry with a new one
                    call = client.newCall(request);
                } else {
                    AppLogger.warn(TAG, "[run]", unknownHostException);
                    throw new HttpRequestException(1);
                }
            } catch (IOException e) {
                // Timeouts and calls cancelled through OkHttp are IOExceptions and land here.
                AppLogger.error(TAG, "[run] ", e);
                throw new HttpRequestException(4);
            } catch (Exception e2) {
                AppLogger.error(TAG, "[run]", e2);
                throw new HttpRequestException(1);
            }

        }
        return null;
    }
}
