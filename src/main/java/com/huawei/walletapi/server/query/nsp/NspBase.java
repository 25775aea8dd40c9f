package com.huawei.walletapi.server.query.nsp;

/**
 * Base of the gateway business classes.
 */
public class NspBase {
    public NspBase() {
    }
}
