/*
 * Resolves the app package's launcher activity, builds it with the same main intent and drives it
 * through create, start, resume and visible. Right after create it notes the URL that the first
 * WebView in the window has loaded. It then pumps the main looper for about three seconds so that
 * posted work can run. Finally it prints the view tree with each TextView's text and visibility,
 * the noted URL and the device uid from AppPreferences, and tears the activity down.
 */
package com.prilaren.android.voicego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: the README's start command. Launches the manifest's launcher activity, lets it run
 * its start for a few seconds and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity gives null when the package declares no launcher activity, and the next
		// line would then throw and end the run.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		System.out.println("launcher activity: " + launcher.activityInfo.name);
		ActivityController controller = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		Activity activity = (Activity) controller.create().get();
		// Read right after create, before start and resume, so the URL printed is the one loaded
		// during onCreate.
		WebView web = find(activity.getWindow().getDecorView());
		String home = web != null ? shadowOf(web).getLastLoadedUrl() : null;
		controller.start().resume().visible();
		// Thirty rounds of idle plus a 100 ms sleep give background threads about three seconds to
		// post back to the main looper, since idle alone runs only what is already queued.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		print(activity.getWindow().getDecorView(), "");
		System.out.println("browser loads: " + home);
		System.out.println("device uid: " + AppPreferences.getDeviceUid(activity));
		controller.pause().stop().destroy();
	}

	/**
	 * Depth first in child order, so it returns the first WebView met, or null when the tree holds
	 * none.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// No suffix for VISIBLE, " (gone)" for GONE and " (invisible)" for any other value.
		String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		System.out.println(indent + view.getClass().getName() + text + shown);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
