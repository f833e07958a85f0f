package com.renbetec.renbetec_mobile.main;

import android.app.Application;

import app.drink.ConnectionState;

/**
 * Sets the context that Preferences, the server calls and the dialogs read from ConnectionState, once, before any
 * screen starts.
 */
public class RenbeTecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionState.getInstance().context = getApplicationContext();
    }
}
