package com.prilaren.android.voicego;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * this code runs on the UI thread to set an image into a row entry
 */

final class BackgroundSetter implements Runnable {
   private RowImageCallback callback = null;
   private String url;
   private byte [] bytes;
   
   BackgroundSetter (RowImageCallback callback, String url, byte [] bytes)
   {
      this.callback = callback;
      this.url = url;
      this.bytes = bytes;
   }
   
   /**
    * This runs on the UI thread because it changes a view, so the decode below also costs
    * UI-thread time.
    */
   public final void run() {

      // the row may have been reused for another item while this image was loading
      if (!url.equals (callback.imageView.getTag ()))
      {
         return;
      }
      callback.imageView.setBackgroundDrawable
      (
         new BitmapDrawable
         (
            BitmapFactory.decodeByteArray
            (
               bytes, 0, bytes.length
            )
         )
      );
      
      // Invalidating makes the row redraw with its new background.
      callback.imageView.invalidate ();
   }
}
