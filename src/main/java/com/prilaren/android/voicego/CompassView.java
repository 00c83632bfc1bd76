/*
 * Each row view finds its own item by asking the list for its position. It draws the compass
 * drawable centred above one line of text, turned by the bearing minus the device heading, and
 * writes the distance on that line. Current point, heading, items and units are read from the
 * activity on every draw, so a redraw after LocationUpdateTask or CompassSensorListener brings the
 * row up to date.
 */
package com.prilaren.android.voicego;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

/**
 * Shows, for its row of the nearby list, the distance to the item and a compass turned to the
 * item's bearing as seen from the current position and the device's heading.
 */
final class CompassView extends View {

	private final ItemListActivity activity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Drawable compassDrawable;

	CompassView(ItemListActivity activity) {
		super(activity);
		this.activity = activity;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	// the distance as the row shows it, in meters below one kilometer
	final String distanceText(MapOverlayItem item) {
		// Below 1000 the meters are truncated, so 999.9 shows as 999. From 1000 on, one decimal of
		// kilometers is shown in the default locale's number format, so 1234 shows as 1.2, or 1,2
		// in some locales.
		double meters = MapOverlayItem.distanceMeters(activity.currentPoint, item.getPoint());
		if (meters < 1000) {
			return (int) meters + " " + activity.meterUnit;
		}
		return String.format("%.1f %s", meters / 1000, activity.kilometerUnit);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int position = activity.listView.getPositionForView(this);
		// Nothing is drawn for a view not yet placed in the list, before any position is known, or
		// before a drawable has been set.
		if (position == AdapterView.INVALID_POSITION || activity.currentPoint == null || compassDrawable == null) {
			return;
		}
		MapOverlayItem item = (MapOverlayItem) activity.items.get(position);
		double bearing = ItemListActivity.calculateBearing(activity.currentPoint, item.getPoint());

		canvas.save();
		// The origin moves to the centre of the area above the text line, and the rotation turns
		// about that point; the drawable sits centred only if its bounds are set around 0,0.
		canvas.translate(getWidth() / 2, (getHeight() - paint.getTextSize()) / 2);
		// -1: the item is right here, and the compass points nowhere
		if (bearing >= 0) {
			// A bearing of 90 with a heading of 30 turns the drawable 60 degrees clockwise.
			canvas.rotate((float) (bearing - activity.heading));
		}
		compassDrawable.draw(canvas);
		canvas.restore();

		// The baseline sits one descent above the bottom, so descenders stay inside the view.
		canvas.drawText(distanceText(item), getWidth() / 2, getHeight() - paint.descent(), paint);
	}
}
