/*
 * Runnable that MjpegConnectionListener posts to the UI thread; it builds an error dialog from the
 * message_box layout and shows it. The given message resource goes into the title view, the
 * positive button becomes Retry and the negative button Cancel. Each listener gets this object so
 * it can reach the activity through owner, and the two button listeners also get the dialog so
 * they can dismiss it.
 */
package com.prilaren.android.voicego;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class ConnectRetryDialog implements Runnable {

	final MjpegConnectionListener owner;
	private int messageId;

	ConnectRetryDialog(final MjpegConnectionListener owner, final int messageId) {
		this.owner = owner;
		this.messageId = messageId;

	}

	public final void run() {
		final AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(
				owner.activity);
		// The dialog is created before its view is set so the button listeners can already hold
		// it.
		final AlertDialog alertDialog = progressDialogBuilder.create();

		final LayoutInflater inflater = owner.activity.getLayoutInflater();
		final View dialogContent = inflater.inflate(R.layout.message_box, null);
		final TextView titleText = (TextView) dialogContent
				.findViewById(R.id.title);
		titleText.setText(messageId);
		final Button retryBtn = (Button) dialogContent
				.findViewById(R.id.positive);
		retryBtn.setText(R.string.retry);
		retryBtn.setOnClickListener(new RetryClickListener(this, alertDialog));
		final Button cancelBtn = (Button) dialogContent
				.findViewById(R.id.negative);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(new CancelRetryClickListener(this,
				alertDialog));
		alertDialog.setOnCancelListener(new RetryCancelListener(this));
		alertDialog.setView(dialogContent);
		alertDialog.show();
	}
}
