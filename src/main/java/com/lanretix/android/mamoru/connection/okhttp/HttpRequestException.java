/*
 * Carries a failure category code and, for HTTP failures, the response that failed.
 */
package com.lanretix.android.mamoru.connection.okhttp;

import okhttp3.Response;

public class HttpRequestException extends Exception
{
    public final static int NETWORK = 1;
    public final static int PARSE = 2;
    public final static int STORAGE = 3;
    public final static int TIMEOUT = 4;

    private Response mResponse;
    private int mType;

    public HttpRequestException(int type)
    {
        mType = type;
    }

    /**
     * Built from a response, it is always typed NETWORK; the int constructor leaves the response
     * null.
     */
    public HttpRequestException(Response error)
    {
        mResponse = error;
        mType = NETWORK;
    }

    public int getType()
    {
        return mType;
    }

    public Response getResponse()
    {
        return mResponse;
    }
}
