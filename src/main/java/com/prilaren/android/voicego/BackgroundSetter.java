package com.prilaren.android.voicego;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * this code runs on the UI thread to set an image into a row entry
 */

final class BackgroundSetter implements Runnable {
   private RowImageCallback callback = null;
   private byte [] bytes;
   
   BackgroundSetter (RowImageCallback callback, byte [] bytes)
   {
      this.callback = callback;
      this.bytes = bytes;
   }
   
   /**
    * This runs on the UI thread because it changes a view, so the decode below also costs
    * UI-thread time.
    */
   public final void run() {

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
