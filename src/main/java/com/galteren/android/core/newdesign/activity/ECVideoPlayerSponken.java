/*
 * An activity that only runs the base onCreate and implements the session token listener with an
 * empty callback, so it adds no behavior.
 */
package com.galteren.android.core.newdesign.activity;

import android.os.Bundle;

import com.galteren.android.core.data.EcSessionManager;

public class ECVideoPlayerSponken extends EcBaseActivity implements EcSessionManager.TokenStateChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void tokenStateChanged(EcSessionManager.TOKEN_STATE state) {
    }
}
