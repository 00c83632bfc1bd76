// Stand-in for the Maps add-on (com.google.android.maps): a list of items, read through
// createItem when populate() is called, each drawn with its marker (or the default one) at its point.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList populated = new ArrayList();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	public static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			marker.setBounds(-w / 2, -marker.getIntrinsicHeight(), w - w / 2, 0);
		}
		return marker;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	protected final void populate() {
		synchronized (populated) {
			populated.clear();
			for (int i = 0, n = size(); i < n; i++) {
				populated.add(createItem(i));
			}
		}
	}

	public final OverlayItem getItem(int position) {
		synchronized (populated) {
			return (OverlayItem) populated.get(position);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		synchronized (populated) {
			for (int i = 0; i < populated.size(); i++) {
				OverlayItem item = (OverlayItem) populated.get(i);
				Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
				if (marker != null) {
					mapView.getProjection().toPixels(item.getPoint(), point);
					// drawAt ignores shadow, so MapView's two passes draw each marker twice alike;
					// the add-on draws a shadow in the shadow pass.
					drawAt(canvas, marker, point.x, point.y, shadow);
				}
			}
		}
	}
}
