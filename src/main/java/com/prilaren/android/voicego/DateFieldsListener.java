/*
 * Passes the picked date to the browser, which fills the page's date field and its year, month and
 * day fields, using the ids that pickDate handed over. The picker counts months from 0, so one is
 * added: picking March arrives as 2 and is sent as 3.
 */
package com.prilaren.android.voicego;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Fills the page's date fields with the picked date (months counted from 1).
 */
final class DateFieldsListener implements DatePickerDialog.OnDateSetListener {

	private final BrowserView browser;
	private final String dateId;
	private final String yearId;
	private final String monthId;
	private final String dayId;

	DateFieldsListener(BrowserView browser, String dateId, String yearId, String monthId, String dayId) {
		this.browser = browser;
		this.dateId = dateId;
		this.yearId = yearId;
		this.monthId = monthId;
		this.dayId = dayId;
	}

	public final void onDateSet(DatePicker view, int year, int month, int day) {
		browser.fillDateFields(year, month + 1, day, dateId, yearId, monthId, dayId);
	}
}
