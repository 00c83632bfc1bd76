/*
 * Fills each list row from a list of MapOverlayItem objects with a title, snippet, compass and
 * optional image. Rows are recycled; a fresh row gets a CompassView that shares the activity's
 * compass drawable. The image URL is resolved and stored as the image view's tag before it is
 * fetched through the activity's imageLoader. When a download arrives, BackgroundSetter applies it
 * only if the tag still matches that URL.
 */
package com.prilaren.android.voicego;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.url.UrlResolver;

import java.util.ArrayList;

/**
 * this is the adapter that populates the item list with a title,
 * snippet, compass and optional image per row
 */

public final class ItemListAdapter extends BaseAdapter {
   /**
    * May be null; getCount then reports zero and getView returns null.
    */
   private ArrayList items = null; 
   private LayoutInflater inflater = null; 
   
   final ItemListActivity activity;
   
   public ItemListAdapter (ItemListActivity a,  Context ctx,  
         ArrayList list) 
   {
      activity = a;
      inflater = LayoutInflater.from (ctx);
      items = list;
   }
   
   public final int getCount ()
   {
      return (items == null) ? 0 : items.size ();
   }
   
   public final Object getItem (int pos)
   {
      return null;
   }
   
   public final long getItemId (int pos)
   {
      // The position serves as the id.
      return pos;
   }
   
   public final View getView (int pos, View row_view, ViewGroup parent) {
      if (items == null) {
         return null;
      }
      
      View view = row_view;
      
      // The compass is added only when a row is first inflated; recycled rows keep theirs, so
      // adding one each time would stack compasses.
      if (view == null)
      {
         view = inflater.inflate (R.layout.list_row, null);
         
         ViewGroup vg = 
            (ViewGroup) view.findViewById (R.id.RowItemCompassContainer);
         CompassView compassView = new CompassView (activity);
         ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams (
               ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
         compassView.setLayoutParams (lp);
         compassView.compassDrawable = 
               activity.compassDrawable;
         vg.addView (compassView);
      }
      
      TextView titleView =
         (TextView) view.findViewById (R.id.RowItemTitle);
      TextView snippetView = 
         (TextView) view.findViewById (R.id.RowItemSnippet);
      
      // Each element must be a MapOverlayItem, or the cast throws; its description carries the
      // row's image URL.
      String title = ((MapOverlayItem) items.get (pos)).getTitle ();
      String snippet = ((MapOverlayItem) items.get (pos)).getSnippet ();
      String imgUrl =
         ((MapOverlayItem) items.get (pos)).getDescription ();
      
      if (title == null) {
         titleView.setVisibility (View.GONE);
      }
      else
      {
         titleView.setText (title);
         titleView.setVisibility (View.VISIBLE);
      }
      
      if (snippet == null) {
         snippetView.setVisibility (View.GONE);
      }
      else
      {
         snippetView.setText (snippet);
         snippetView.setVisibility (View.VISIBLE);
      }
      
      ImageView iv = 
         (ImageView) view.findViewById (R.id.RowItemImg);

      if (imgUrl != null)
      {
         // a reused row may have hidden its image before
         iv.setVisibility (View.VISIBLE);

         // A relative image URL is resolved against the main activity's current URL before it is
         // used as a tag or fetched.
         imgUrl = UrlResolver.resolve (
               MapPanel.mainActivity.getCurrentUrl (), imgUrl);

         // this is so that we don't repeat download if the row view 
         // is being reused, but only if we have loaded this image already;
         // a row that showed another item's image drops it
         if (!imgUrl.equals (iv.getTag ()) || iv.getBackground () == null)
         {
            // The tag must be set before the fetch so a late download for an older URL is dropped;
            // clearing the background hides the previous item's image meanwhile.
            iv.setTag (imgUrl);
            iv.setBackgroundDrawable (null);

            activity.imageLoader.fetch (
                  imgUrl, new RowImageCallback (this, iv)
                  ); 
         }
      }
      else {
         // Rows without an image URL hide the view and keep no space for it.
         iv.setVisibility (View.GONE);
      }
      
      return view;
   }
}
