/*
 * Base for parsed responses; isSuccess reports success unless a subclass overrides it.
 */
package com.lanretix.android.mamoru.connection.okhttp;

import okhttp3.Response;

public abstract class AbsAPIResponse
{
    public boolean isSuccess()
    {
        return true;
    }

    public static void setServerDate(Response response)
    {

    }
}
