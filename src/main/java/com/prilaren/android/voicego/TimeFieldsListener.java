/*
 * Passes the hour (0 to 23) and minute from the dialog to the browser, which writes them into the
 * page fields named by the ids that pickTime handed over. The dialog that VoiceGO opens uses the
 * 24-hour view.
 */
package com.prilaren.android.voicego;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Fills the page's time fields with the picked time.
 */
final class TimeFieldsListener implements TimePickerDialog.OnTimeSetListener {

	private final BrowserView browser;
	private final String timeId;
	private final String hourId;
	private final String minuteId;

	TimeFieldsListener(BrowserView browser, String timeId, String hourId, String minuteId) {
		this.browser = browser;
		this.timeId = timeId;
		this.hourId = hourId;
		this.minuteId = minuteId;
	}

	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		browser.fillTimeFields(hourOfDay, minute, timeId, hourId, minuteId);
	}
}
