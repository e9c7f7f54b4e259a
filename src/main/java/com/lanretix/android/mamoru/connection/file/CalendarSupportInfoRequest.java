/*
 * Fetches calendar support settings as JSON over OkHttp and parses them with Gson into
 * CalendarSupportInfoResponse. run builds a no-cache GET from url() and the optional header and
 * query maps, executes it through the Firebase Performance wrapper, passes the response to
 * AbsAPIResponse.setServerDate, and turns failures into CalendarSupportInfoException. cancel sets
 * a flag that run checks before creating the call, and cancels the call once it exists through the
 * shared mClientCall field.
 */
package com.lanretix.android.mamoru.connection.file;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ContextProvider.AppContext;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import config.ServerUrls;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.mamoru.connection.okhttp.OkHttpRequestBase;

import java.io.IOException;
import java.util.Map;

public class CalendarSupportInfoRequest extends OkHttpRequestBase {
    private static final String TAG = CalendarSupportInfoRequest.class.getSimpleName();

    /**
     * Set by cancel and never cleared; run checks it once before creating the call, so an instance
     * cancelled once returns null from every later run.
     */
    private boolean isCancel;
    /**
     * The call most recently created by run, kept so cancel can abort it while it executes.
     */
    private Call mClientCall;

    public CalendarSupportInfoRequest(int kind) {
        super(kind);
    }

    public CalendarSupportInfoResponse getResponse() {
        return null;
    }

    @Nullable
    public Class<CalendarSupportInfoResponse> clazz() {
        return CalendarSupportInfoResponse.class;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return null;
    }

    @Nullable
    public Map<String, String> getParams() {
        return null;
    }

    @NonNull
    public String url() {
        return ServerUrls.calendarSupportUrl();
    }

    /**
     * Cancelling an executing call makes execute throw IOException, which run reports as a NETWORK
     * error.
     */
    public void cancel() {
        isCancel = true;
        if (mClientCall != null) {
            mClientCall.cancel();
        }
        mClientCall = null;
    }

    private Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        Map<String, String> headers = getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                String key = stringStringEntry.getKey();
                String value = stringStringEntry.getValue();
                requestBuilder.addHeader(key, value);
            }
        }
        // header replaces any User-Agent added from getHeaders above, so the app's agent string is
        // what gets sent.
        requestBuilder.header("User-Agent", AppContext.buildUserAgent());

        requestBuilder.url(createUrl().toString());

        // no-cache makes OkHttp validate with the server rather than serve a stored response.
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        return requestBuilder.build();
    }

    @NonNull
    private Uri createUrl() {
        // Query parameters from getParams are appended; with the null map returned here the URL
        // from url() is used unchanged.
        Uri.Builder builder = Uri.parse(url()).buildUpon();

        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                String key = stringStringEntry.getKey();
                String value = stringStringEntry.getValue();
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build();
    }

    @Nullable
    public CalendarSupportInfoResponse run() throws CalendarSupportInfoException {
        Request req;
        try {
            req = buildRequest();
        } catch (RuntimeException e) {
            // A missing or malformed URL fails like a network error.
            throw new CalendarSupportInfoException(CalendarSupportInfoException.NETWORK);
        }
        AppLogger.debug(TAG, "[run] request:" + req.url().toString());

        OkHttpClient client = getClient();

        // Checked before the call exists, so a cancel that arrived earlier skips the network
        // entirely and yields null.
        if (isCancel) {
            return null;
        }

        Call call = mClientCall = client.newCall(req);
        Response res;
        try {
            res = FirebasePerfOkHttpClient.execute(call);
            // Every response, including error statuses, is passed to setServerDate before the
            // status is checked.
            AbsAPIResponse.setServerDate(res);

        } catch (IOException e) {
            throw new CalendarSupportInfoException(CalendarSupportInfoException.NETWORK);
        }

        AppLogger.debug(TAG, "[run] response:" + res);

        // A non-2xx status throws with the Response attached and type NETWORK, so callers can read
        // the status code through getResponse.
        if (!res.isSuccessful()) {
            throw new CalendarSupportInfoException(res);
        }

        String resJson;
        try {
            resJson = res.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CalendarSupportInfoException(CalendarSupportInfoException.NETWORK);
        }
        AppLogger.debug(TAG, "[run] resJson:" + resJson);
        try {
            Gson gson = new Gson();
            // A Gson failure is printed and falls through to return null, as does an empty body,
            // so callers get null for a cancel, an empty body and unparseable JSON alike.
            CalendarSupportInfoResponse ret = gson.fromJson(resJson, CalendarSupportInfoResponse.class);
            AppLogger.debug(TAG, "[run] ret:" + ret);
            return ret;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Carries a failure kind; run throws NETWORK for connection, read and status failures, and
     * only the Response constructor sets mResponse.
     */
    public static class CalendarSupportInfoException extends Exception {
        public static final int NETWORK = 1;
        public static final int PARSE = 2;
        public static final int STORAGE = 3;

        private int mType;
        private Response mResponse;

        CalendarSupportInfoException(int type) {
            mType = type;
        }

        CalendarSupportInfoException(Response res) {
            mResponse = res;
            mType = NETWORK;
        }

        public Response getResponse() {
            return mResponse;
        }

        public int getType() {
            return mType;
        }
    }
}
