/*
 * Turns recognition engine callbacks into a cloud upload: onRecordStart creates and starts an
 * AudioUploader, onFeatures queues each feature block, onStatus shows the progress dialog or
 * cancels, and onError closes input and finishes the upload. The dialog and its show time are
 * static, shared with ProgressTask and AudioUploader, and both sides change them under the class
 * lock.
 */
package com.prilaren.android.voicego.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.vogo.FeatureRecord;
import com.prilaren.vogo.RecognitionCallback;

public final class RecognizeController implements RecognitionCallback {

    /**
     * Package-private so the uploader, task and listener reach them directly; uploader is null
     * until onRecordStart.
     */
    Activity   activity;
    ResultCallback    callback;
    AudioUploader      uploader;

    static ProgressDialog progressDialog;
    /**
     * Time in milliseconds when the dialog was last shown.
     */
    static long lastShownAt;

    public RecognizeController(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }


    /**
     * Dismisses the progress dialog if any after being displayed at least
     * for one sec.
     */
    public static synchronized void dismissProgressDialog() {

        // Make sure it has been displayed for at least 1 seconds.
        while (System.currentTimeMillis() - lastShownAt < 1000L) {
            // Shown at t and called at t+300 ms, it sleeps about seven times; the class lock is
            // held throughout, so ProgressTask waits meanwhile.
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dismiss progress dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //.......................................................................
    // RecognitionCallback
    //.......................................................................

    //------------------------------
    // onStatus
    //------------------------------

    @Override
    public final void onStatus(int status) {
        switch (status) {
            // Status -1 cancels, 0 and 1 show the dialog, all others are ignored.
            case -1:
                uploader.cancel();
                break;

            case 0:
            case 1:
                // Posted to the main looper because the dialog has to be created on the UI thread.
                new Handler(Looper.getMainLooper()).post(new ProgressTask(this));
                break;

            default:
                break;
        }
    }

    //------------------------------
    // onRecordStart
    //------------------------------

    @Override
    public final void onRecordStart(Object param) {
        // param must be a String array holding the JS URL at index 0 and the domain at index 1.
        String jsUrl  = ((String[]) param)[0];
        String domain = ((String[]) param)[1];

        uploader = new AudioUploader(this, FeatureRecord.getSampleRate(), jsUrl, domain);
        uploader.start();
    }

    //------------------------------
    // onFeatures
    //------------------------------

    @Override
    public final void onFeatures(byte[] features, boolean last) {
        // The last flag is not used; the end of input is signalled only through onError.
        uploader.addChunk(features);
    }

    //------------------------------
    // onError
    //------------------------------

    @Override
    public final void onError(int error) {
        switch (error) {
        case 0:
        case 1:

            // As it may take a while to show progress dialog on some devices, give
            // it about four seconds to appear before finishing up.

            for (int i = 0; i < 64 && progressDialog == null; i++) {
                try {
                    Thread.sleep(64);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            break;
        default:
        }

        // Input is closed before finish, so a later dialog cancel no longer drops the result.
        uploader.closeInput();
        uploader.finish();
    }
}
