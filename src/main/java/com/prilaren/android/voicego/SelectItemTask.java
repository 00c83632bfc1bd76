/*
 * Looks the item up by identity, not equality, while holding the overlay's lock, and passes its
 * current index to handleItemTap. If the item is no longer in the overlay, nothing happens.
 */
package com.prilaren.android.voicego;

/**
 * Shows the balloon of an item, as a tap on its marker would.
 */
final class SelectItemTask implements Runnable {

	private final MapPanel panel;
	private final MapOverlayItem item;

	SelectItemTask(MapPanel panel, MapOverlayItem item) {
		this.panel = panel;
		this.item = item;
	}

	public final void run() {
		synchronized (panel.markerOverlay) {
			for (int i = 0; i < panel.markerOverlay.size(); i++) {
				if (panel.markerOverlay.getItem(i) == item) {
					panel.handleItemTap(i);
					return;
				}
			}
		}
	}
}
