/*
 * Describes a GET request for the info document at ServerUrls.mamoruInfoUrl, parsed by
 * XmlRequestBase.run into MamoruInfoResponse; requestAuCloudServer returns this unchanged, so
 * calls can be chained.
 */
package com.lanretix.android.mamoru.connection.file;

import config.ServerUrls;

public class MamoruInfoRequest extends XmlRequestBase<MamoruInfoResponse> {
    private static final String TAG = MamoruInfoRequest.class.getSimpleName();

    public MamoruInfoRequest(int kind) {
        super(kind);
    }

    public MamoruInfoRequest requestAuCloudServer(boolean useCloudServer) {
        return this;
    }

    @Override
    public String getUrl() {
        return ServerUrls.mamoruInfoUrl();
    }

    @Override
    public Class<MamoruInfoResponse> clazz() {
        return MamoruInfoResponse.class;
    }

    public MamoruInfoResponse getResponse() {
        return null;
    }

}
