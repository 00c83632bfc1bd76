/*
 * Shows one place, passed in Intent extras, and lets the user open map directions to or from it.
 * The extras are a title, an optional snippet, an optional link URL and the coordinates. onCreate
 * fills the views from them and wires up the route-type buttons and the source and destination
 * buttons. Those buttons reach startDirections, which builds a maps URL from the point, the device
 * location and the stored route type. A gesture detector sees every touch before normal dispatch,
 * and the screen finishes itself whenever it stops.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Rect;
import android.os.Handler;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prilaren.android.voicego.misc.SafeViews;

public class Directions extends Activity {
    private GestureDetector gestureDetector;

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The detector gets each event first; when it reports the event as handled, normal
        // dispatch to the child views is skipped.
        return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        String title = getIntent().getStringExtra("directions_title");
        String snippet = getIntent().getStringExtra("directions_snippet");
        String url = getIntent().getStringExtra("directions_url");
        // Missing coordinate extras fall back to these fixed defaults, so a caller that omits them
        // still gets a point.
        double lat = getIntent().getDoubleExtra("directions_latitude", 25.04015D);
        double lng = getIntent().getDoubleExtra("directions_longitude", 121.51223D);
        // No title bar; it must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SafeViews.setContentViewRes(this, R.layout.directions);
        // Result code 1026 is set up front, so the caller receives it however the screen is
        // closed.
        setResult(1026);
        Rect rect = new Rect();
        // The listener gets the valid-area view and the one Rect created just above.
        gestureDetector = new GestureDetector(new OutsideTapGestureListener(this, findViewById(R.id.directions_valid_area), rect));
        ((TextView)findViewById(R.id.directions_title)).setText(SpannableString.valueOf(title));
        // Without a link, the area gets no click listener and the next icon is hidden, so nothing
        // marks it as tappable.
        if(url != null)
            ((ViewGroup)findViewById(R.id.directions_link_area)).setOnClickListener(new OpenUrlClickListener(this, url));
        else
            findViewById(R.id.directions_nexticon).setVisibility(View.GONE);
        TextView snippetView = (TextView)findViewById(R.id.directions_snippet);
        // Visibility is set in both branches, so the result does not depend on the layout default.
        if(snippet != null)
        {
            snippetView.setVisibility(View.VISIBLE);
            snippetView.setText(snippet);
        } else
        {
            snippetView.setVisibility(View.GONE);
        }
        setupRouteButtons(lat, lng);
  
    }

    protected void onStop()
    {
        super.onStop();
        // Finishing on stop means that leaving the screen, for example for the maps app started
        // below, closes it for good.
        finish();
    }

    /**
     * Opens map directions between the given point and the current location,
     * using the stored route type, then closes this screen.
     *
     * @param directions
     *            the calling activity.
     * @param lat
     *            location latitude.
     * @param lng
     *            location longitude.
     * @param asSource
     *            true to use the point as the start, false to use it as the destination.
     */
    static void startDirections(Directions directions, double lat, double lng, boolean asSource)
    {
        // Uses Java's default double formatting, for example lat 25.5 and lng 121.5 give
        // "25.5,121.5".
        String point = lat + "," + lng;
        Location location = VoiceGO.getDeviceLocation();
        String current;
        if(location != null)
        {
            current = location.getLatitude() + "," + location.getLongitude();
        } else
        {
            // Without a location fix the current end is left empty and a runnable is posted for
            // about one second later; the maps intent is still sent right away.
            new Handler().postDelayed(new LocationUnavailableRunnable(directions), 1024L);
            current = "";
        }
        String url;
        // asSource puts the point in saddr and the device in daddr; otherwise the two swap, and an
        // empty side stays as a bare "saddr=" or "daddr=".
        if(asSource)
            url = "http://maps.google.com/maps?f=d&hl=zh-tw&saddr=" + point + "&daddr=" + current;
        else
            url = "http://maps.google.com/maps?f=d&hl=zh-tw&saddr=" + current + "&daddr=" + point;
        // The stored route type is a view id; any id other than the three route buttons adds no
        // dirflg at all.
        switch(AppPreferences.getDirectionsRoutingType(directions))
        {
        case R.id.directions_by_car:
            url = url + "&dirflg=d";
            break;
        case R.id.directions_by_transit:
            url = url + "&dirflg=r";
            break;
        case R.id.directions_by_walk:
            url = url + "&dirflg=w";
            break;
        default:
            break;
        }
        directions.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        directions.finish();
    }

    /**
     * Setup click listeners for routes buttons.
     * 
     * @param lat
     *            location latitude.
     * @param lng
     *            location longitude.
     */
    private void setupRouteButtons(double lat, double lng)
    {
        ViewGroup routeButtons = (ViewGroup)findViewById(R.id.directions_route_type);
        SelectionTracker tracker = new SelectionTracker();
        // Each child is selected only when its id equals the stored route type, and every child is
        // registered with the same tracker.
        for(int i = 0; i < routeButtons.getChildCount(); i++)
        {
            View view = routeButtons.getChildAt(i);
            view.setSelected(view.getId() == AppPreferences.getDirectionsRoutingType(this));
            tracker.track(view);
        }

        tracker.setListener(new MenuBuilder(this));
        ((Button)findViewById(R.id.directions_as_source)).setOnClickListener(new LatLngViewClickListener(this, lat, lng));
        ((Button)findViewById(R.id.directions_as_destination)).setOnClickListener(new LatLngAltClickListener(this, lat, lng));
    }
}
