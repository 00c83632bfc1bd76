package com.prilaren.android.voicego;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.url.UrlResolver;

import com.prilaren.android.voicego.misc.Defaults;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;

/**
 * A panel holding a map view that shows a place and its markers.
 * It also provides several public methods to show, re-center, or hide this
 * view.
 */
final class MapPanel extends FrameLayout {
	// the main window frame
	public static VoiceGO mainActivity = null;
	// method handler
	Handler handler = new Handler();
	// active map view
	MapView mapView;
	// drawable to represent a marker
	Drawable markerIcon;
	// overlay layer for markers
	MarkerOverlay markerOverlay;
	// the map controller
	MapController mapController;
	// default title of the map view
	private static String defaultTitle = "";
	// text view for rendering title of the map view
	private TextView titleView;
	// information text for the map view
	String infoText;
	// factory for creating marker drawables
	MarkerDrawableCache iconFactory;
	// items found near the center of the map view
	public static ArrayList nearbyItems;
	
	// view of the balloon around a marker
	View balloonView;
	private TextView balloonTitle;
	private TextView balloonSnippet;

	// button to geo-locate the center of the map
	private static ImageButton locateButton;
	// button to show the near by items in a list
	private static ImageButton listButton;

	// resolved command URL, ready for appending parameters
	String baseUrl;

	/**
	 * Creates a map view to show an interactive maplayer.
	 */
	MapPanel(VoiceGO context) {
		// Children are added below in z-order, so the map is added first and the title and buttons
		// draw above it.
		super(context);

		// default title
		defaultTitle = getResources().getString(R.string.mapview_default);

		// save activity for later usage
		mainActivity = context;

		// create default widgets for the app
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER); // default to th center of the window
		titleView.setBackgroundColor(0xC0DDDDDD); // title view with a background color
		titleView.setTextColor(0xFF787878);
		titleView.setTextSize(24);
		titleView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

		locateButton = new ImageButton(context);
		locateButton.setAlpha(192); // set this to be tansparent
		locateButton.setImageResource(R.drawable.myloc);
		locateButton.setBackgroundDrawable(null);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		locateButton.setLayoutParams(params);
		locateButton.setOnClickListener(new LocateClickListener(this));

		listButton = new ImageButton(context);
		listButton.setAlpha(192); // set this to be tansparent
		listButton.setImageResource(R.drawable.loclist);
		listButton.setBackgroundDrawable(null);
		params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);    
		listButton.setLayoutParams(params);
		listButton.setOnClickListener(new ItemListClickListener(this));

		// make the map view and add the widgets
		String mapsKey = AppConfig.getInstance().getApiKey();
		mapView = new TouchMapView(this, context, mapsKey);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// inflate the balloonView layout
		balloonView = context.getLayoutInflater().inflate(R.layout.mapview_popup, null);
		// retrieve a reference to the UI elements
		balloonTitle = (TextView) balloonView.findViewById(R.id.balloon_title);
		balloonSnippet = (TextView) balloonView.findViewById(R.id.balloon_snippet);

		this.addView(mapView);
		this.addView(titleView);
		this.addView(locateButton);
		this.addView(listButton);
		// The panel starts hidden; showPlace makes it visible only once it has a center point.
		this.setVisibility(View.GONE);
		this.setClickable(true);
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));

		iconFactory = new MarkerDrawableCache(getContext());
		markerIcon = iconFactory.getMarkerDrawable("red");
		markerOverlay = new MarkerOverlay(mapView, markerIcon);
		mapView.getOverlays().add(markerOverlay);

		mapController = mapView.getController();
		// sensorManager is static, so each new panel replaces the one held by earlier panels.
		sensorManager = (SensorManager) this.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Timer running the marker task shortly after the map has been moved.
	 */
	Timer markerTimer;
	boolean touchMoved;

 	/**
	 * Timer refreshing this map view periodically while the current
	 * position is tracked.
	 */
	Timer refreshTimer;

	/**
	 * Computes the appropriate zoom level required for the center of the view.
	 * @return zoom level to show the map view
	 */
	private int computeZoomLevel(GeoPoint center) {
		// With no center there is nothing to measure, so the default level 17 is returned and the
		// controller is left untouched.
		if (center == null) {
			return 17;
		}

		// find out the max distance in the span, skipping the current location marker
		int maxvspan = 0, maxhspan = 0;
		for (int i = 0; i < markerOverlay.size(); ++i) {

			// Type -2 is the current location marker; it is skipped so the user's own position
			// does not widen the span.
			if (((MapOverlayItem) markerOverlay.getItem(i)).getType() != -2) {

				GeoPoint point = markerOverlay.getItem(i).getPoint();
				int span = Math.abs(point.getLatitudeE6() - center.getLatitudeE6());
				if (span > maxvspan) {
					maxvspan = span;
				}

				span = Math.abs(point.getLongitudeE6() - center.getLongitudeE6());
				if (span > maxhspan) {
					maxhspan = span;
				}
			}
		}

		// also find out the max distance in the pending point set
		synchronized (pendingItems) {
			// Items whose icons are still loading are counted too, so the zoom already fits them
			// when they appear.
			for (int i = pendingItems.size() - 1; i >= 0; --i) {
				GeoPoint point = ((MapOverlayItem) pendingItems.get(i)).getPoint();
				int span = Math.abs(point.getLatitudeE6() - center.getLatitudeE6());
				if (span > maxvspan) {
					maxvspan = span;
				}

				span = Math.abs(point.getLongitudeE6() - center.getLongitudeE6());
				if (span > maxhspan) {
					maxhspan = span;
				}
			}
		}

		// now find an appropriate zoom level to show the span
		int zoom = 17;
		// When every point sits on the center, both spans stay 0 and level 17 is kept.
		if (maxvspan != 0 || maxhspan != 0) {

			// first, change the span to the required size
			mapController.zoomToSpan(maxvspan << 1, maxhspan << 1);

			// then grab the zoom level from the map view if it's larger than four
			if (mapView.getZoomLevel() > 4) {
				// Above level 4, the level chosen by zoomToSpan is used as is.
				zoom = mapView.getZoomLevel();
			}
			else {
				// otherwise estimate the zoom level from the span
				maxvspan <<= 1;
				maxvspan <<= 1;
				maxhspan <<= 1;
				maxhspan <<= 1;
				zoom = maxvspan > 155194678 ? 2 :
					maxvspan > 110615559 ? 3 :
						maxvspan > 62076816 ? 4 :
							maxvspan > 32012710 ? 5 :
								maxvspan > 16131534 ? 6 :
									maxvspan > 8081506 ? 7 :
										maxvspan > 4042722 ? 8 :
											maxvspan > 2021607 ? 9 :
												maxvspan > 1010834 ? 10 :
													maxvspan > 505420 ? 11 :
														maxvspan > 252709 ? 12 :
															maxvspan > 126356 ? 13 :
																maxvspan > 63178 ? 14 :
																	maxvspan > 31589 ? 15 :
																		maxvspan > 15795 ? 16 :
																			maxvspan > 7899 ? 17 :
																				maxvspan > 3949 ? 18 :
																					maxvspan > 1975 ? 19 :
																						20;
				// The "- 1" applies to the smaller of the two table levels. Vertical 16 and
				// horizontal 17 give 15, and the lowest result is 1.
				zoom = Math.min(zoom, maxhspan > 208125000 ? 2 :
					maxhspan > 104062500 ? 3 :
						maxhspan > 52031250 ? 4 :
							maxhspan > 26015624 ? 5 :
								maxhspan > 13007812 ? 6 :
									maxhspan > 6503906 ? 7 :
										maxhspan > 3251952 ? 8 :
											maxhspan > 1625976 ? 9 :
												maxhspan > 812988 ? 10 :
													maxhspan > 406494 ? 11 :
														maxhspan > 203246 ? 12 :
															maxhspan > 101622 ?  13 :
																maxhspan > 50810 ? 14 :
																	maxhspan > 25404 ? 15 :
																		maxhspan > 12702 ? 16 :
																			maxhspan > 6350 ? 17 :
																				maxhspan > 3174 ? 18 :
																					maxhspan > 1586 ? 19 :
																						20) - 1;
			}

		}

		return zoom;
	}

	/**
	 * Fills the balloon text now but builds the balloon 128 ms later on the handler. Top is the
	 * icon's bounds top, passed on to the balloon task.
	 */
	void showBalloon(GeoPoint point, String title, String snippet, String url, int type, int itemIndex, String imageUrl, int top) {
		String newTitle = title;
		String newSnippet = snippet;

		// without a title and a snippet, fall back to the placeholder title
		if (((newTitle == null) ? "" : newTitle).equals("") &&
				((newSnippet == null) ? "" : newSnippet).equals("")) {
			// Only when both title and snippet are null or empty is the placeholder title used, so
			// the balloon never shows blank.
			newTitle = Defaults.NO_TITLE;
		}

		// set up the title and snippet in the balloon view
		if (newTitle == null || newTitle.equals("")) {
			balloonTitle.setVisibility(View.GONE);
		}
		else {
			balloonTitle.setText(newTitle);
			balloonTitle.setVisibility(View.VISIBLE);
		}
		if (snippet == null || snippet.equals("")) {
			balloonSnippet.setVisibility(View.GONE);
		}
		else {
			balloonSnippet.setText(snippet);
			balloonSnippet.setVisibility(View.VISIBLE);
		}

		// create the balloon after a short delay
		handler.postDelayed(new BubbleCreateTask(this, top, point, newTitle, snippet, url, type, itemIndex, imageUrl), 128) ;
	}

	public final void scheduleRefresh() {
		// The refresh starts only once a current location marker exists. It fires every 10 s after
		// a first 10 s delay, and an existing timer is never replaced here.
		if (refreshTimer == null && markerOverlay.indexOfCurrent() != -1) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTimerTask(this), 10000, 10000);
		}
	}

	/**
	 * Start draw the current location in an arrow.
	 */
	private void startTracking(String onOff) {
		// Only "on", in any case, starts tracking. A null location does nothing, and the sensor is
		// not registered either.
		if (onOff != null && onOff.equalsIgnoreCase("on")) {
			Location location = VoiceGO.getDeviceLocation();

			if (location != null) {
				MarkerOverlay layer = markerOverlay;
				// The bucket holds the heading in 10-degree steps, so a heading of 237 degrees is
				// stored as 23 and drawn as 230.
				int orientation = orientationBucket * 10;

				synchronized (layer) {
					int index = layer.indexOfCurrent();
					// The current location marker is added only when none exists; later fixes are
					// applied by updateCurrentLocation.
					if (index < 0 || index >= layer.size()) {
						// Degrees become microdegrees: 25.033 becomes 25033000.
						GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
								(int) (location.getLongitude() * 1E6));
						MapOverlayItem item = new MapOverlayItem(point, Defaults.CURRENT_LOCATION_TITLE, null, 
								layer.createRotatedIcon(orientation), null, -2, null, null, null, null);
						layer.addMarker(item);
					}
				}

				// schedule the periodic refresh
				scheduleRefresh();

				sensorManager.registerListener(orientationListener, 
						sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * Handles item selection. Checks if an item has been tapped
	 * checks if an info window is showing and performs appropriate
	 * responses.
	 */
	boolean handleItemTap(int index) {
		boolean success = false;

		synchronized (markerOverlay) {
			// only map overlay items are selectable
			OverlayItem overlayItem = markerOverlay.getItem(index);
			// Only MapOverlayItem entries can be selected; any other item, or an unlisted type,
			// returns false.
			if (!(overlayItem instanceof MapOverlayItem)) {
				return false;
			}
			MapOverlayItem item = (MapOverlayItem) overlayItem;
			GeoPoint point = item.getPoint();
			String title = item.getTitle(), snippet = item.getSnippet(),
			url = item.getUrl(),
			imgUrl = item.getDescription();

			// handle the action based on type of item selected
			Intent intent = new Intent();
			switch (item.getType()) {
			// Tapping a marker (-2 or -1) shows a balloon, which is itself added as a type -3
			// marker. Tapping that balloon opens Directions.
			case -2:
			case -1:
				mapController.animateTo(point);

				// dismiss the old balloon if presented
				if (markerOverlay.isLastMarkerSpecial()) {
					markerOverlay.removeLastItem();
				}

				// grab the top of the bounds and pass it to the balloon intent
				Drawable d = item.getIcon();
				int top = d.getBounds().top;

				showBalloon(point, title, snippet, url, -3, index, imgUrl, top);
				success = true;
				break;

			case -3:
				// The placeholder title is not forwarded as a real title.
				if (title != null && !title.equals(Defaults.NO_TITLE)) {
					intent.putExtra("directions_title", title);
				}
				intent.putExtra("directions_snippet", snippet).putExtra("directions_url", url).putExtra(
						"directions_imgurl", imgUrl);
				// fall through

			case -4:
				intent.putExtra("directions_latitude", point.getLatitudeE6() / 1E6).putExtra("directions_longitude", point.getLongitudeE6() / 1E6).setClass(getContext(), Directions.class);
				mainActivity.startActivityForResult(intent, 0);
				// dismiss the balloon
				markerOverlay.removeLastItem();
				success = true;
				break;
			}
		}

		return success;
	}

	/**
	 * Adds the markers described in the given content to this view.
	 * @param content markers separated by '|', fields separated by ','
	 */
	final void loadMarkers(String content) {
		// A null content adds nothing. At most the first 100 entries are read; the rest are
		// dropped.
		if (content != null) {
			try {
				String[] contents = content.split("\\|");
				int len = contents.length;
				if (len > 100) {
					len = 100;
				}

				for (int i = 0; i < len; ++i) {
					// Each entry has its own try, so a malformed entry, such as a bad number,
					// skips only itself.
					try {
						// Nine fields are read; missing or empty values stay null and extra values
						// are ignored.
						String[] fields = new String[9];

						String[] values = contents[i].split(",");
						for (int j = 0; j < values.length && j < fields.length; ++j) {
							if (!values[j].equals("")) {
								// Values are decoded after splitting, so an encoded ',' or '|'
								// stays inside its field.
								fields[j] = URLDecoder.decode(values[j], "utf-8");
							}
						}

						// see if there is a title
						String nameOrUrl, defaultUrl;
						// Entries without field 5 are skipped.
						if (fields[5] != null) {

							// make the geo point
							GeoPoint point = new GeoPoint((int) (Float.parseFloat(fields[0]) * 1E6), (int) (Float.parseFloat(fields[1]) * 1E6));

							// resolve against the current URL
							if (fields[3] != null) {
								fields[3] = UrlResolver.resolve(mainActivity.getCurrentUrl(), fields[3]);
							}

							// Duplicates are detected by field 8 or, without it, by the whole raw
							// entry text.
							if ((nameOrUrl = fields[8]) == null) {
								nameOrUrl = defaultUrl = contents[i];
							} else {
								defaultUrl = fields[8];
							}

							// if this marker is new, add it
							if (markerOverlay.isNewUrl(nameOrUrl)) {
								// resolve against the current URL
								if (fields[4] != null) {
									fields[4] = UrlResolver.resolve(mainActivity.getCurrentUrl(), fields[4]);
								}
								if (fields[7] != null) {
									fields[7] = UrlResolver.resolve(mainActivity.getCurrentUrl(), fields[7]);
								}
								MapOverlayItem item = new MapOverlayItem(point, fields[5], fields[6], null, fields[4], -1,
										fields[2], fields[3], fields[7], defaultUrl);

								// Items with no name get their icon at once, falling back to the
								// red marker. Named items wait in pendingItems until their icon
								// loads.
								if (item.getName() == null) {
									if (item.id != null) {
										item.setIcon(iconFactory.getMarkerDrawable(item.id));
									}
									if (item.getIcon() == null) {
										item.setIcon(markerIcon);
									}
									markerOverlay.insertMarker(item);
								}
								else {
									// pendingItems is locked here as in computeCenter and
									// computeZoomLevel, which read it.
									synchronized (pendingItems) {
										pendingItems.add(item);
									}
									iconFactory.loadMarkerDrawable(item.getName(), new MarkerDrawableCallback(this, item));
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// The overlay is refreshed once after the whole batch rather than per insert.
				markerOverlay.refreshIfDirty();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Convert a string "lat,lng" into GeoPoint in microdegrees.
	 * @param text string to convert into a location
	 * @return location in microdegrees
	 */
	private static GeoPoint parsePoint(String text) {
		GeoPoint point = null;
		String[] coordinates = text.split(",");
		// Exactly "lat,lng" is accepted. Latitudes beyond ±80 degrees and longitudes beyond ±180
		// return null, as does a bad number.
		if (coordinates.length == 2) {
			try {
				// Values are parsed as float, so precision is limited: 121.56 becomes 121559997
				// microdegrees.
				int latE6 = (int) (Float.parseFloat(coordinates[0]) * 1E6);
				if (latE6 > 8E7 || latE6 < -8E7) {
					return null;
				}
				int lonE6 = (int) (Float.parseFloat(coordinates[1]) * 1E6);
				if (lonE6 > 1.8E8 || lonE6 < -1.8E8) {
					return null;
				}
				point = new GeoPoint(latE6, lonE6);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return point;
	}

	/**
	 * Computes the center point from the list of markers.
	 * @return center point
	 */
	private GeoPoint computeCenter() {
		// The bounds start from the first shown marker or, while none is shown, from the first one
		// whose icon is still loading; with neither, null is returned.
		if (markerOverlay.size() > 0 || !pendingItems.isEmpty()) {

			// preset sentinel values for the current most north point (max lat), 
			// most south point (min lat), most east point (max lng), most west 
			// point (min lng)
			GeoPoint point;
			// locked as below, since a loaded icon moves its item from the pending list to the overlay
			synchronized (pendingItems) {
				point = ((MapOverlayItem) (markerOverlay.size() > 0 ? markerOverlay.getItem(0) : pendingItems.get(0))).getPoint();
			}
			// The first point seeds all four bounds, so a later point cannot both exceed n and
			// undercut s, and else-if is enough.
			int n = point.getLatitudeE6(), s = n, e = point.getLongitudeE6(), w = e;

			for (int i = 1; i < markerOverlay.size(); ++i) {
				point = markerOverlay.getItem(i).getPoint();
				if (point.getLatitudeE6() > n) {
					n = point.getLatitudeE6();
				} else if (point.getLatitudeE6() < s) {
					s = point.getLatitudeE6();
				}
				if (point.getLongitudeE6() > e) {
					e = point.getLongitudeE6();
				} else if (point.getLongitudeE6() < w) {
					w = point.getLongitudeE6();
				}
			}

			// see if anything in the pending points setting any bounds
			synchronized (pendingItems) {
				for (int i = pendingItems.size() - 1; i >= 0; --i) {
					point = ((MapOverlayItem) pendingItems.get(i)).getPoint();
					if (point.getLatitudeE6() > n) {
						n = point.getLatitudeE6();
					} else if (point.getLatitudeE6() < s) {
						s = point.getLatitudeE6();
					}
					if (point.getLongitudeE6() > e) {
						e = point.getLongitudeE6();
					} else if (point.getLongitudeE6() < w) {
						w = point.getLongitudeE6();
					}
				}
			}

			// estimate the center point from the bounds
			return new GeoPoint((n + s) / 2, (e + w) / 2);
		}

		return null;
	}

	/**
	 * Shows a labelled location and markers for this map view. The label
	 * is rendered as the title on the top of tis map view. If center is
	 * not given, use the centroid point of the markers as the center.
	 * @param label title of the map view
	 * @param center "lat,lng" form of a location
	 * @param markers list of markers
	 * @param info information text for this view
	 * @param zoom zoom level, checked to be a number
	 * @param cmd command associated with the location
	 */
	final void showPlace(String label, String center, String markers, String info, String zoom, String cmd) {
		// if there is a command, resolve it
		if (cmd != null) {
			cmd = UrlResolver.resolve(mainActivity.getCurrentUrl(), cmd);
			// Prepares the command for appending "name=value". "a?x=1" becomes "a?x=1&", "a"
			// becomes "a?", and "a?go" stays unchanged.
			int start = cmd.indexOf("?");
			if (start != -1) {
				int end = cmd.indexOf("=", start);
				if (end != -1) {
					cmd += "&";
				}
			}
			else {
				cmd += "?";
			}
		}
		baseUrl = cmd;

		// clear old pins
		markerOverlay.clearItems();
		pendingItems.clear();

		// add the markers
		loadMarkers(markers);

		// now set the center
		GeoPoint point = null;
		// An explicit center wins; a missing or invalid one falls back to the marker bounds.
		if (center != null) {
			point = parsePoint(center);
		}

		// set the title, if no title in the scheme, use the default one
		if (label == null || label.compareTo("") == 0) {
			label = defaultTitle;
		}

		if (label != null) {
			try {
				String title = URLDecoder.decode(label, "utf-8");
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				titleView.setVisibility(View.GONE);
			} catch (IllegalArgumentException ex) {
				// a '%' that starts no escape, as in "100%", is plain text: the label shows as it is
				titleView.setText(label);
				titleView.setVisibility(View.VISIBLE);
			}
		} else {
			titleView.setVisibility(View.GONE);
		}

		// set information to be shown on this view
		infoText = info;

		// if we found a center, make sure the map view is visible
		// and centered
		if (point == null) {
			// With no markers either, point stays null and the panel is not shown.
			point = computeCenter();
		}

		if (point != null) {
			setVisibility(View.VISIBLE);

			// the zoom level must be a number
			if (zoom != null) {
				// This only checks the zoom value, which is otherwise unused. A non-numeric value
				// is ignored, as the level is computed from the markers below.
				try {
					Integer.parseInt(zoom);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
			// computeZoomLevel may move the map itself; setZoom then fixes the final level.
			int level = computeZoomLevel(point);
			mapController.setZoom(level);
			mapController.animateTo(point);

			// start tracking the current location
			startTracking("on");

			// only with a command
			if (cmd != null) {
				// schedule the marker task in one second, in place of one still pending
				if (markerTimer != null) {
					markerTimer.cancel();
				}
				markerTimer = new Timer();
				// TouchMapView cancels and reschedules this task, so it runs one second after the
				// last drag ends.
				markerTimer.schedule(new MapMarkerTask(this), 1000);
				// reset the touchMoved flag, we have not moved the map yet
				touchMoved = false;
			}
		}
	}

	/**
	 * A first call removes an open balloon; only when none is open does the whole panel hide. The
	 * sensor stops in both cases.
	 */
	final void dismissBalloon() {
		synchronized (markerOverlay) {
			// see if we have a dynamic marker in the overlay layer 
			// (which means the old balloon is still laying there)
			if (markerOverlay.isLastMarkerSpecial()) {
				markerOverlay.removeLastItem();
			}
			else {
				// hide this view and clear the balloon view to save resource
				setVisibility(View.GONE);
				balloonView.destroyDrawingCache();
			}
		}

		// stop listening to the orientation sensor
		stopSensor();
	}

	// for allowing sensor support for heading (orientation)
	private static SensorManager sensorManager;
	/**
	 * The bucket is static, shared by every panel and written by OrientationListener.
	 */
	public static int orientationBucket = 0;

	private final SensorEventListener orientationListener = new OrientationListener(this);

	public final void stopSensor() {
		if (sensorManager != null && orientationListener != null) {
			sensorManager.unregisterListener(orientationListener);
		}
	}

	// items whose icons are still loading
	ArrayList pendingItems = new ArrayList();

	// gesture support for detecting gestures on this map view
	GestureDetector gestureDetector = new GestureDetector(new MapTapListener(this));

	/**
	 * Recenter the map view on the selected point. Also show the balloon.
	 */
	public final void centerOnSelected() {
		// Does nothing without a selection. When the balloon already shows this item, it only
		// re-centers.
		if (selectedItem != null) {
			mapController.animateTo(selectedItem.getPoint());
			if (markerOverlay.isLastMarkerSpecial()) {
				if (markerOverlay.getLastItem() == selectedItem) {
					return; // the balloon already shows this item
				}
				markerOverlay.removeLastItem();
			}
			// select the item after a short delay
			handler.postDelayed(new SelectItemTask(this, selectedItem), 128);
		}
	}

	// last selected item
	MapOverlayItem selectedItem;

	public final void resumeTracking() {
		startTracking("on");
	}

	// ----------------------------------------------------------------------
	// allow forward of key and trackball events to the embeded map view 
	// ----------------------------------------------------------------------

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Key events go to the map view instead of the panel's children; other actions fall back
		// to the default dispatch.
		int action = event.getAction();
		boolean handled;
		switch (action) {

		case KeyEvent.ACTION_DOWN:
			handled = mapView.onKeyDown(event.getKeyCode(), event);
			break;

		case KeyEvent.ACTION_UP:
			handled = mapView.onKeyUp(event.getKeyCode(), event);
			break;

		case KeyEvent.ACTION_MULTIPLE:
			handled = mapView.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
			break;

		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}
		return handled;        
	}

	@Override
	public final boolean dispatchTrackballEvent(MotionEvent event) {
		// All trackball events go straight to the map view.
		return mapView.onTrackballEvent(event);
	}

}
