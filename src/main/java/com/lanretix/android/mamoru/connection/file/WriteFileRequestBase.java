/*
 * Downloads the body of a GET to getUrl into the file passed to run, copying it through a 1 KB
 * buffer. writeDebugFile is consulted first, and when it reports true the file is returned without
 * any request. A non-2xx status throws, and a missing body gives null.
 */
package com.lanretix.android.mamoru.connection.file;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.mamoru.connection.okhttp.OkHttpRequestBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

abstract public class WriteFileRequestBase extends OkHttpRequestBase {
    private static final String TAG = WriteFileRequestBase.class.getSimpleName();

    public WriteFileRequestBase(int kind) {
        super(kind);
    }

    abstract protected String getUrl();

    protected File getDebugFile() {
        return null;
    }

    /**
     * @param debugFile 保存先ファイル
     * @return ダウンロードファイル
     * @throws Exception 例外
     */
    public File run(File debugFile) throws Exception {
        if (writeDebugFile(debugFile)) {
            return debugFile;
        }
        Request req = new Request.Builder().url(getUrl()).build();
        OkHttpClient client = getClient();
        Response res = FirebasePerfOkHttpClient.execute(client.newCall(req));
        AbsAPIResponse.setServerDate(res);
        // Any non-2xx status throws a bare Exception with no message or status, after the response
        // has been passed to setServerDate.
        if (!res.isSuccessful()) {
            throw new Exception();
        }
        ResponseBody body = res.body();
        if (body != null) {
            // Both streams close on exit even if a read or write fails, and closing bout flushes
            // the buffered tail; an existing file at debugFile is truncated first.
            try (BufferedInputStream bin = new BufferedInputStream(body.byteStream());
                 BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(debugFile))) {
                byte[] buf = new byte[1024];
                int writed = 0;
                // read returns -1 at the end of the stream, which ends the loop through the > 0
                // test.
                for (; (writed = bin.read(buf)) > 0; ) {
                    bout.write(buf, 0, writed);
                }
            }
            return debugFile;
        }
        return null;
    }

    private boolean writeDebugFile(File outzipFile) {
        return false;
    }
}
