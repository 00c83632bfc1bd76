/*
 * Renders the panel's shared balloon view into an ARGB bitmap at its natural size, then adds that
 * bitmap as a new marker at the item's point, centred above the top of the item's icon. The task
 * measures, lays out and draws the view directly, so it needs the balloon view already filled
 * before it runs. The map is then asked to redraw.
 */
package com.prilaren.android.voicego;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;

/**
 * Draws the filled balloon view into a bitmap and adds it to the map as a marker of its own, just
 * above the marker it belongs to, so that a tap on it reaches handleItemTap.
 */
final class BubbleCreateTask implements Runnable {

	private final MapPanel panel;
	// top of the marker's icon bounds; the balloon's bottom goes there
	private final int top;
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private final String url;
	private final int type;
	private final String imageUrl;

	BubbleCreateTask(MapPanel panel, int top, GeoPoint point, String title, String snippet, String url, int type, int itemIndex, String imageUrl) {
		this.panel = panel;
		this.top = top;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.url = url;
		// itemIndex is not kept: a tap on the balloon needs only its own position in the overlay
		this.type = type;
		this.imageUrl = imageUrl;
	}

	public final void run() {
		View balloon = panel.balloonView;
		// UNSPECIFIED in both directions lets the view take the size its content wants; a view
		// that was never attached to a window has no size until it is measured and laid out.
		balloon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Each side is at least one pixel, because createBitmap rejects a width or height of zero.
		int width = Math.max(1, balloon.getMeasuredWidth());
		int height = Math.max(1, balloon.getMeasuredHeight());
		balloon.layout(0, 0, width, height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		balloon.draw(new Canvas(bitmap));
		Drawable drawable = new BitmapDrawable(panel.getResources(), bitmap);
		// Bounds are relative to the point, centred across with the bottom edge at top. For a
		// balloon 101 wide and 40 high with top -30, the bounds run from -50 to 51 across and from
		// -70 to -30 down, so an odd width puts the extra pixel on the right.
		drawable.setBounds(-width / 2, top - height, width - width / 2, top);

		// the balloon is the last item, which marks it as the open one
		panel.markerOverlay.addMarker(new MapOverlayItem(point, title, snippet, drawable, url, type,
				null, null, imageUrl, null));
		// postInvalidate queues the redraw on the UI thread, so this line works from any thread.
		panel.mapView.postInvalidate();
	}
}
