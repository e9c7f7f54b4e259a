/*
 * Describes one HTTP request: subclasses supply the URL, parameters, headers and the response
 * class T, while method() returns a Method code, GET unless overridden.
 */
package com.lanretix.android.mamoru.connection.okhttp;

import java.util.Map;

public abstract class AbsHttpRequest<T>
{
    /**
     * Plain int codes rather than an enum; -1 sits outside the run of verbs 0 to 7.
     */
    public interface Method
    {
        public static final int   DEPRECATED_GET_OR_POST = -1;
        public static final int   GET    = 0;
        public static final int   POST   = 1;
        public static final int   PUT    = 2;
        public static final int   DELETE = 3;
        public static final int   HEAD   = 4;
        public static final int   OPTIONS= 5;
        public static final int   TRACE  = 6;
        public static final int   PATCH  = 7;
    }

    protected abstract String url();

    protected abstract Map<String, String> getParams();

    protected abstract Map<String, String> getHeaders();

    public int method()
    {
        return Method.GET;
    }

    public abstract Class<T> clazz();
}
