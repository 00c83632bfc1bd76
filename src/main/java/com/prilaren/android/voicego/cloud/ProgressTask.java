/*
 * Shows the shared, cancellable progress dialog, replacing any dialog still showing, and records
 * the moment it appeared so dismissal can keep it visible for at least one second.
 */
package com.prilaren.android.voicego.cloud;

import android.app.Activity;
import android.app.ProgressDialog;

import com.prilaren.android.voicego.R;

final class ProgressTask implements Runnable {

    final RecognizeController controller;

    ProgressTask(RecognizeController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // This call would be dispatched for execution to the main thread.

        // the lock of RecognizeController.dismissProgressDialog, which clears the same dialog
        synchronized (RecognizeController.class) {

            // An earlier dialog is dismissed first, so the static field only ever refers to the
            // one on screen.
            if (RecognizeController.progressDialog != null) {
                RecognizeController.progressDialog.dismiss();
            }

            Activity activity = controller.activity;
            RecognizeController.progressDialog = ProgressDialog.show(
                activity,
                null,
                activity.getString(R.string.js_processing),
                true,
                true,
                new ProgressCancelListener(this)
            );
            // dismissProgressDialog reads this timestamp to keep the dialog up for at least 1000
            // ms.
            RecognizeController.lastShownAt = System.currentTimeMillis();
        }
    }
}
