// Stand-in for the Maps add-on (com.google.android.maps): screen pixels of a point on the map view.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
