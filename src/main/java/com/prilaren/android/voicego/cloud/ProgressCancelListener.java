/*
 * Cancels the running upload when the user cancels the progress dialog, reaching the uploader
 * through the task's controller.
 */
package com.prilaren.android.voicego.cloud;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    private ProgressTask task;

    ProgressCancelListener(ProgressTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.controller.uploader.cancel();
    }
}
