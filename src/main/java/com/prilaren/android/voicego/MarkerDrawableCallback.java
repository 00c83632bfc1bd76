package com.prilaren.android.voicego;

import android.graphics.drawable.Drawable;

/**
 * we may need to complete the drawing process for marker icons from url (online) sources
 */

public final class MarkerDrawableCallback {
   private MapOverlayItem item = null;
   private MapPanel overlay = null;
   
   MarkerDrawableCallback (MapPanel overlay, MapOverlayItem item)
   {
      this.overlay = overlay;
      this.item = item;
   }
   
   /**
    * A null drawable falls back to the named resource marker, or to the plain marker when the item
    * has no id.
    */
   public final void applyDrawable (Drawable drawable)
   {
      if (drawable != null)
      {
         item.setIcon (drawable);
      }
      else if (item.id != null) {
         item.setIcon (overlay.iconFactory.getMarkerDrawable (item.id));
      }
      else {
         // otherwise just show a plain marker:
         item.setIcon (overlay.markerIcon);
      }
      
      synchronized (overlay.pendingItems)
      {
         // Moving the item under the pendingItems lock means readers taking that lock see it in
         // one place only.
         overlay.pendingItems.remove (item);
         overlay.markerOverlay.insertMarkerAndTrim (item);
      }
      
      // postInvalidate may be called from any thread.
      overlay.mapView.postInvalidate ();
   }

}
