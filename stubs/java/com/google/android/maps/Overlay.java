// Stand-in for the Maps add-on (com.google.android.maps): a layer drawn over the map.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws the drawable with its bounds offset to (x, y). */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		// Ignores shadow; the add-on draws a shadow then.
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}
}
