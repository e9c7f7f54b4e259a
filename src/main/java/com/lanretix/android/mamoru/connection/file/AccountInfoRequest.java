/*
 * Describes a GET request for account information: it supplies the URL from ServerUrls and names
 * AccountInfoResponse as the class that XmlRequestBase.run parses the XML body into.
 */
package com.lanretix.android.mamoru.connection.file;

import config.ServerUrls;

public class AccountInfoRequest extends XmlRequestBase<AccountInfoResponse> {
    private static final String TAG = AccountInfoRequest.class.getSimpleName();

    public AccountInfoRequest(int kind) {
        super(kind);
    }

    @Override
    public String getUrl() {
        return ServerUrls.accountInfoUrl();
    }

    @Override
    public Class<AccountInfoResponse> clazz() {
        return AccountInfoResponse.class;
    }

    public AccountInfoResponse getResponse() {
        return null;
    }

}
