/*
 * Checked exception whose integer code also prefixes the message, e.g. code 6 and "x" give "6 x";
 * the wrapping constructor always uses code 2.
 */
package com.huawei.walletapi.server.query.nsp;

public final class NspException extends Exception {
    /**
     * Package-private so that NspBaseBiz can read it directly.
     */
    int errorCode;

    public NspException(int errCode, String message) {
        super(errCode + " " + message);
        this.errorCode = errCode;
    }

    public NspException(String message, Exception e) {
        super(2 + " " + message, e);
        this.errorCode = 2;
    }
}
