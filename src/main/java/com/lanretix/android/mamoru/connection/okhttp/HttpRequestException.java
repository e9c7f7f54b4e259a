package com.lanretix.android.mamoru.connection.okhttp;

import N3.C_2;

public class HttpRequestException extends Exception
{
    public final static int NETWORK = 1;
    public final static int PARSE = 2;
    public final static int STORAGE = 3;
    public final static int TIMEOUT = 4;

    private C_2 mResponse;
    private int mType;

    /**
     * For local failures (parse, storage, timeout), where no HTTP response exists, so getResponse
     * returns null.
     */
    public HttpRequestException(int type)
    {
        mType = type;
    }

    /**
     * A response-carrying error is always classed as NETWORK.
     */
    public HttpRequestException(C_2 error)
    {
        mResponse = error;
        mType = NETWORK;
    }

    public int getType()
    {
        return mType;
    }

    public C_2 getResponse()
    {
        return mResponse;
    }
}
