/*
 * Base for requests that share one static OkHttpClient. Each instance holds its own socket timeout
 * and optional auth token. getClient hands out the shared client, rebuilding it from a shared
 * builder whenever the calling instance's timeout differs from the one last built with, so
 * requests that alternate timeouts rebuild each time.
 */
package com.lanretix.android.mamoru.connection.okhttp;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpRequestBase
{
    private static final String TAG = "OkHttpRequestBase";

    public static final int RETRY_INTERVAL = 1500;

    public static final int DOWNLOAD_CONNECTION_TIMEOUT = 30;

    public static final int RETRY_COUNT = 2;

    private static OkHttpClient        sClient;
    private static OkHttpClient.Builder sClientBuilder;
    private static int                 sSocketTimeout = -1;
    private static Interceptor sInterceptor;

    protected int mSocketTimeout;

    protected String mAuToken = null;

    public interface Listener<T>
    {
        void onResponse(T response);

        void onError(T response, HttpRequestException error);
    }

    public OkHttpRequestBase(int socketTimeout)
    {
        mSocketTimeout = socketTimeout;
    }

    public OkHttpRequestBase(String authToken, int socketTimeout)
    {
        mAuToken = authToken;
        mSocketTimeout = socketTimeout;
    }

    protected synchronized OkHttpClient getClient()
    {
        if (sClientBuilder == null)
        {
            sClientBuilder = new OkHttpClient.Builder();
        }

        // Rebuild the shared client when none exists yet or the socket timeout changed
        if (sClient == null || sSocketTimeout != mSocketTimeout)
        {
            // The same builder is reused, so each rebuild keeps earlier settings and overwrites
            // only these timeouts: an instance with 20 after one with 10 rebuilds, and a second
            // instance with 20 reuses the client. The connect timeout is always 30 seconds
            // whatever the instance sets.
            sClientBuilder.readTimeout(mSocketTimeout, TimeUnit.SECONDS);
            sClientBuilder.writeTimeout(mSocketTimeout, TimeUnit.SECONDS);
            sClientBuilder.connectTimeout(DOWNLOAD_CONNECTION_TIMEOUT, TimeUnit.SECONDS);

            sClient = sClientBuilder.build();

            sSocketTimeout = mSocketTimeout;
        }

        return sClient;
    }

    /**
     * Returns this so the call can be chained.
     */
    protected OkHttpRequestBase setAuToken(String authToken)
    {
        mAuToken = authToken;
        return this;
    }
}
