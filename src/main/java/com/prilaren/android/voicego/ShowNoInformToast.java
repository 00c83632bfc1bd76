/*
 * Posted by MapMarkerTask when the server's reply has no markers; it shows a short
 * mapview_no_inform toast using the map panel's context.
 */
package com.prilaren.android.voicego;

import android.widget.Toast;

final class ShowNoInformToast implements Runnable {

	private MapMarkerTask parent;

	ShowNoInformToast(final MapMarkerTask inParent) {
		this.parent = inParent;
	}

	public final void run() {
		Toast.makeText(parent.owner.getContext(),
				parent.owner.getResources()
						.getString(R.string.mapview_no_inform),
				Toast.LENGTH_SHORT).show();

	}

}
