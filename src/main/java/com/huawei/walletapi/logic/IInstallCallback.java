package com.huawei.walletapi.logic;

/**
 * 钱包安装完成回调，由启动钱包的Activity实现
 *
 */
public interface IInstallCallback
{
    /**
     * 钱包安装完成
     */
    void onInstallCompleted();
}
