/*
 * Lists the items held in MapPanel.nearbyItems and keeps state for the list adapter to read. That
 * state is the current position as a GeoPoint, the device heading, a centered compass drawable,
 * and the meter and kilometer unit strings. While resumed it listens to the orientation sensor and
 * runs a timer task every 10 seconds. onStop cancels image downloads, the sensor listener and the
 * timer. calculateBearing is a static helper that turns two points into degrees.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;

import com.prilaren.android.cache.DownloadManager;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Timer;

public class ItemListActivity extends Activity{
    /**
     * Static, so every instance shares it and it survives recreation; starts at -1.
     */
    static int selectedIndex=-1;
    /**
     * The reference is taken when the activity is built, so a later reassignment of
     * MapPanel.nearbyItems is not seen.
     */
    ArrayList items=MapPanel.nearbyItems;
    ListView listView;
    DownloadManager imageLoader;
    private SensorManager sensorManager;
    Drawable compassDrawable;
    private final SensorEventListener sensorListener = new CompassSensorListener(this);
    // heading of the device in degrees, from the orientation sensor
    float heading;
    String meterUnit;
    String kilometerUnit;
    private Timer refreshTimer;

    /**
     * Returns the bearing in degrees from p1 to p2, or -1 when both points are the same.
     */
    static double calculateBearing(GeoPoint p1, GeoPoint p2)
    {
        double bearing = 0;	  
        int x1 =p1.getLatitudeE6();
        int y1 =p1.getLongitudeE6();
        int x2 =p2.getLatitudeE6();
        int y2 =p2.getLongitudeE6();
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Absolute values feed atan a ratio of 0 or more, and the branches below pick the
        // quadrant; dy is never 0 where it is divided.
        if(dx < 0) dx *= -1;
        if(dy < 0) dy *= -1;
        // Latitude and longitude microdegrees are treated as flat x/y. Angles run clockwise from
        // north: more latitude gives 0, more longitude 90, less latitude 180, less longitude 270.
        if(x2 < x1){
            if(y2 < y1){
                bearing = Math.atan(((double )dx)/dy);
                bearing = 270 - Math.toDegrees(bearing);
            }else if(y2 == y1){
                bearing = 180;
            }else{
                bearing = Math.atan(((double )dx)/dy);
                bearing = Math.toDegrees(bearing) + 90;
            }
        }else{
            if(x2 == x1){
                if(y2 < y1){
                    bearing = 270;
                }else if(y2 == y1){
                    bearing = -1;
                }else{
                    bearing = 90;
                }
            }else{
                if(y2 < y1){
                    bearing = Math.atan(((double )dx)/dy);
                    bearing = Math.toDegrees(bearing) + 270;
                }else if(y2 == y1){
                    bearing = 0;
                }else{
                    // Example: dx equal to dy gives atan(1) = 45 degrees, so the bearing is 90 -
                    // 45 = 45, northeast.
                    bearing = Math.atan(((double )dx)/dy);
                    bearing = 90 - Math.toDegrees(bearing);
                }
            }
        }
        return bearing;
    }
    GeoPoint currentPoint;
    Handler handler = new UpdateHandler(this);

    public void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        meterUnit=getString(R.string.maplistview_meter);
        kilometerUnit=getString(R.string.maplistview_kmeter);
        compassDrawable = getResources().getDrawable(R.drawable.ecompass);
        // Centers the bounds on the origin, for example a 40x40 icon gets -20,-20,20,20.
        compassDrawable.setBounds(-compassDrawable.getIntrinsicWidth()/2,
                                  -compassDrawable.getIntrinsicHeight()/2,
                                  compassDrawable.getIntrinsicWidth()/2,
                                  compassDrawable.getIntrinsicHeight()/2);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        imageLoader=new DownloadManager(this);
        setContentView(R.layout.itemlist);
        // With no items no adapter is set, and listView stays null.
        if(items!=null)
        {
            ItemListAdapter adapter=new ItemListAdapter(this,this,items);
            listView=(ListView)findViewById(R.id.itemlistview);
            listView.setItemsCanFocus(false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    /**
     * On Back the stop cleanup runs before the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
            onStop();
        return super.onKeyUp(keyCode, event);
    }

    protected void onResume()
    {
        super.onResume();
        Location location;
        if((location = VoiceGO.getDeviceLocation())!=null)
        {
            // Degrees become microdegrees, truncated toward zero, for example 1.5 gives 1500000;
            // without a fix, currentPoint keeps its previous value, which is null at first.
            currentPoint=new GeoPoint((int)(location.getLatitude()*1000000d),(int)(location.getLongitude()*1000000d)); 
        }
        // The timer is created only when absent, so repeated resumes do not stack tasks; the first
        // run is immediate, then every 10000 ms.
        if(refreshTimer==null)
        {
            refreshTimer=new Timer();
            refreshTimer.schedule(new LocationUpdateTask(this), 0L, 10000L);
        }
        // Registered on every resume and removed in onStop.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    protected void onStop()
    {
        imageLoader.cancelAll();
        sensorManager.unregisterListener(sensorListener);
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            // Nulled so the next onResume schedules a fresh timer.
            refreshTimer=null;
        }
        super.onStop();
    }
}
