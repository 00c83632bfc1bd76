package com.prilaren.android.voicego;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.prilaren.android.cache.DownloadCallback;

import java.util.ArrayList;

/**
 * decode a downloaded marker icon, cache it and hand it to the
 * waiting callbacks
 */

final class MarkerLoadCallback implements
   DownloadCallback
{
   private MarkerDrawableCache markerCache = null;
   
   MarkerLoadCallback (MarkerDrawableCache markerCache)
   {
      this.markerCache = markerCache;
   }

   public final void onDownloaded (String url, 
         byte [] raw_bytes) 
   {
      // An icon that could not be loaded or decoded gives null, and applyDrawable falls back to
      // a resource marker.
      Bitmap bm = raw_bytes == null ? null : BitmapFactory.decodeByteArray
      (
         raw_bytes,
         0,
         raw_bytes.length
      );

      Drawable drawable = bm == null ? null : markerCache.scaleToMarker (bm);
      
      // The drawable is cached before the waiters are removed. A request arriving after the
      // removal then finds the cache instead of joining a list nobody will serve.
      markerCache.loadedDrawables.put (url, drawable);

      ArrayList callbacks;
      
      // Only the removal is locked, so the callbacks below run without holding the lock.
      synchronized (markerCache.pendingCallbacks)
      {
         callbacks = (ArrayList)
            markerCache.pendingCallbacks.remove (url);
      }
      
      if (callbacks != null)
      {
         for (int i = 0; i < callbacks.size (); i++)
         {
            // A failing callback must not stop the rest from getting their icon.
            try
            {
               ((MarkerDrawableCallback) callbacks.get (i))
                  .applyDrawable (drawable);
            }
            catch (Exception ex)
            {
               // ignore failure on individual callbacks
            }
         }
      }
   }
}
