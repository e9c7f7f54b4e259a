/*
 * Top level of a parsed API reply: a result element carrying a numeric code and an items element
 * holding the payload, both optional in the XML. isSuccess turns the code into the success check
 * declared by AbsAPIResponse.
 */
package com.lanretix.android.mamoru.connection.file.MamoruInfo;

import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

public abstract class BaseResponse extends AbsAPIResponse
{

    @Element(name = "result", required = false)
    private Result result;

    @Element(name = "items", required = false)
    public Items items;

    public Result getResult()
    {
        return result;
    }

    @Override
    public boolean isSuccess()
    {
        // Success needs a result element whose code is 0; because code is an int, a result with no
        // code element also reads as 0.
        return result != null && Result.codeOf(result) == 0;
    }

    @Override
    public String toString()
    {
        return "MamoruInfoResponse{"
                + "result="
                + result
                + ", items="
                + items
                + '}';
    }

    @Root(name = "result")
    public static class Result
    {
        @Element(name = "code", required = false)
        private int code;

        static int codeOf(Result result)
        {
            return result.code;
        }

        public int getCode()
        {
            return this.code;
        }

        @Override
        public String toString()
        {
            return "Result{" + "code=" + code + '}';
        }
    }
}
