package com.huawei.walletapi.server.query.nsp;

import java.util.Map;

/**
 * One gateway reply: its headers, the NSP_STATUS header value, the HTTP status and the body.
 */
public final class NspResponse {
    Map<String, String> headers;
    int nspStatus;
    int status;
    private byte[] content;

    public NspResponse() {
    }

    public final byte[] getContent() {
        return content;
    }

    public final void setContent(byte[] content) {
        this.content = content;
    }
}
