/*
 * MapMarkerTask posts this to its map panel's handler; running it passes the fetched marker string
 * to the panel's loadMarkers.
 */
package com.prilaren.android.voicego;

final class ApplyMarkersRunnable implements Runnable {
	
	private String markers;
	
	private MapMarkerTask parent;

	
	ApplyMarkersRunnable(MapMarkerTask parent,String markers) {
		this.parent=parent;
		this.markers=markers;
	}

	public final void run() {
		parent.owner.loadMarkers(markers);
	}
	
	

}
