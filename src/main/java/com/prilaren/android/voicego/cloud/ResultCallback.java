/*
 * Receives the JavaScript returned by a successful recognition request.
 */
package com.prilaren.android.voicego.cloud;

public interface ResultCallback {

    public abstract void onResult(String jscode);
}
