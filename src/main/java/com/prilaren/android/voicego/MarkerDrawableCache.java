package com.prilaren.android.voicego;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.prilaren.android.cache.DownloadManager;
import com.prilaren.android.voicego.misc.HighLevelSdk_4;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maintains cache of bitmap marker drawables.
 * Each drawable is generated only once and thereafter cached for reuse.
 */

public final class MarkerDrawableCache {
   /**
    * Resource markers, keyed by drawable name. A name with no matching resource is never stored,
    * so its lookup repeats on every call.
    */
   private final Hashtable cache = new Hashtable ();
   
   /**
    * Downloaded markers, keyed by url and filled by MarkerLoadCallback.
    */
   Map loadedDrawables = new LinkedHashMap ();
   /**
    * Maps a url to the callbacks waiting for it. Every access locks on this table.
    */
   Hashtable pendingCallbacks =
      new Hashtable ();
   
   private DownloadManager imageLoader = null;
   private Resources resources = null;
   private String resourcePackage = null;
   
   /**
    * create a MarkerDrawableCache from the context of the parent package
    * @param context the parent context
    */   
   public MarkerDrawableCache (Context context) {
      imageLoader = new DownloadManager (context);
      resources = context.getResources ();
      // The package of a known marker, so that getIdentifier searches the same package.
      resourcePackage =
         resources.getResourcePackageName (R.drawable.mapview_marker_green);
   }   
   
   /**
    * resize a bitmap to fit as a map marker
    * @param img
    */
   public final Drawable scaleToMarker (Bitmap img) {
      Drawable result = new BitmapDrawable (img);      
      int width = (int)
         (img.getWidth () * resources.getDisplayMetrics ().density);
      int height = (int)
         (img.getHeight () * resources.getDisplayMetrics ().density);
      // Anchors the bottom centre on the map point. A 20x30 bitmap at density 1.5 gives 30x45,
      // with bounds (-15, -45, 15, 0).
      result.setBounds (-width / 2, -height, width / 2, 0);
      return result;
   }
   
   /**
    * get or generate a drawable to be used to display a location on 
    * the map
    * 
    * @param drawableName the name of the drawable to retrieve or generate
    */
   public final Drawable getMarkerDrawable (String drawableName) {
      Drawable result = null;
      
      if (drawableName != null) {
         // look up the drawable by name in the cache:
         result = (Drawable) cache.get (drawableName);
         if (result == null) {
            // draw the marker icon for this item:
            int id = resources.getIdentifier
            (
               "drawable/mapview_marker_" + drawableName,
               null, resourcePackage
            );
            
            if (id != 0) {
               Bitmap b = BitmapFactory.decodeResource (resources, id);
               
               /* from sdk version 4 on, we can directly use the Bitmap-
                  Drawable avail in the constructor and let current sdk
                  scale the bitmap
               */
               if (Integer.parseInt (Build.VERSION.SDK) >= 4)
               {
                  result = 
                     HighLevelSdk_4.createBitmapDrawable (resources, b);
               }
               else {
                  // scale the bitmap manually:
                  float scale =
                     AppConfig.getScaledPixels () / 1024f;
                  Matrix m = new Matrix ();
                  m.postScale (scale, scale);
   
                  result =
                     new BitmapDrawable (Bitmap.createBitmap (b,
                        0, 0, b.getWidth (),
                        b.getHeight (), m, true));
               }
               // This uses the same bottom-centre anchor as scaleToMarker, based on the size after
               // scaling.
               result.setBounds (
                  -result.getIntrinsicWidth () / 2,
                  -result.getIntrinsicHeight (),
                  result.getIntrinsicWidth () / 2,
                  0);
            }
            
            if (result != null) {
               // add it to the cache:
               cache.put (drawableName, result);
            }
         }
      }

      return result;
   }
   
   /**
    * asynchronously load a drawable; may be from cache or downloaded
    * 
    * @param drawableName
    * @param callback
    */
   public final void loadMarkerDrawable (String drawableName,
            MarkerDrawableCallback callback)
   {
      // look up the drawable by url string in the cache:
      Drawable result = (Drawable) loadedDrawables.get (drawableName);
      
      if (result != null)
      {
         // On a hit the callback runs at once, on the caller's thread.
         callback.applyDrawable (result);
      }
      else {
         // This locks against MarkerLoadCallback removing the list for the same url.
         synchronized (pendingCallbacks)
         {
            ArrayList callbacks = (ArrayList)
               pendingCallbacks.get (drawableName);
            
            if (callbacks != null)
            {
               callbacks.add (callback);
            }
            else {
               callbacks = new ArrayList ();
               callbacks.add (callback);
               pendingCallbacks.put (drawableName, callbacks);
            }
         }
   
         // Every miss starts a fetch. The first completion for a url takes and serves the whole
         // waiting list, so later completions find none.
         imageLoader.fetch (drawableName, new MarkerLoadCallback (this));
      }
   }
}
