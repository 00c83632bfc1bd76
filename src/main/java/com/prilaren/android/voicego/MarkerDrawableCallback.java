package com.prilaren.android.voicego;

import android.graphics.drawable.Drawable;

/**
 * we may need to complete the drawing process for marker icons from url (online) sources
 */

public final class MarkerDrawableCallback {
   private MapOverlayItem item = null;
   private MapPanel panel = null;
   
   MarkerDrawableCallback (MapPanel panel, MapOverlayItem item)
   {
      this.panel = panel;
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
         item.setIcon (panel.iconFactory.getMarkerDrawable (item.id));
      }
      else {
         // otherwise just show a plain marker:
         item.setIcon (panel.markerIcon);
      }
      
      synchronized (panel.pendingItems)
      {
         // Moving the item under the pendingItems lock means readers taking that lock see it in
         // one place only.
         panel.pendingItems.remove (item);
         panel.markerOverlay.insertMarkerAndTrim (item);
      }
      
      // postInvalidate may be called from any thread.
      panel.mapView.postInvalidate ();
   }

}
