package com.lanretix.android.mamoru.connection.okhttp;

import N3.C_2;

public abstract class AbsAPIResponse
{
    /**
     * Default for responses without a status field; subclasses override to inspect their payload.
     */
    public boolean isSuccess()
    {
        return true;
    }

    public static void setServerDate(C_2 response)
    {

    }
}
