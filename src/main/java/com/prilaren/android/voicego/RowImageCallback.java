package com.prilaren.android.voicego;

import android.widget.ImageView;

import com.prilaren.android.cache.DownloadCallback;

/**
 * receives a downloaded row image and hands it to the UI thread
 */

final class RowImageCallback implements
   DownloadCallback
{
   final ImageView imageView;
   private ItemListAdapter adapter = null;
   
   RowImageCallback (ItemListAdapter adapter,  ImageView imageView)
   {
      this.adapter = adapter;
      this.imageView = imageView;
   }

   /**
    * This may run off the UI thread, so the view is touched only through the activity's UI-thread
    * queue.
    */
   public final void onDownloaded (String url, 
         byte [] raw_bytes) 
   {
      // a failed download leaves the row without an image
      if (raw_bytes == null)
      {
         return;
      }
      BackgroundSetter setter = 
         new BackgroundSetter (this, url, raw_bytes);
      
      adapter.activity.runOnUiThread (setter);
   }
}
