/*
 * Plays an MJPEG stream from the "url" extra in full screen, with an optional title and a progress
 * indicator. onCreate adds the stream view to the content container. Each onResume shows the
 * indicator and starts the stream, and onPause stops it, so streaming runs only while the activity
 * is in the foreground.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilaren.android.stream.MjpegView;

public class MjpegActivity extends Activity
{
    MjpegView mjpegView;
    /**
     * Incremented on every resume and never reset.
     */
    int resumeCount = 0;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen, set before the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mjpeg);
        ((ProgressBar)findViewById(R.id.progress)).setIndeterminateDrawable(getResources().getDrawable(R.drawable.wait_progress));
        mjpegView = new MjpegView(this);
        ((ViewGroup)findViewById(R.id.content)).addView(mjpegView);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        mjpegView.setUrl(url);
        mjpegView.setFitMode();
        mjpegView.setListener(new MjpegConnectionListener(this));
        String title = intent.getStringExtra("title");
        if (title != null) {
            final TextView titleView = (TextView)findViewById(R.id.title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every resume, so the indicator reappears and the stream restarts after each pause.
     */
    final void showLoading()
    {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        mjpegView.start();
    }

    static void hideProgress(MjpegActivity activity)
    {
        // Goes through runOnUiThread, so it can be called from a thread other than the UI thread.
        activity.runOnUiThread(new HideProgressRunnable(activity));
    }

    protected void onPause()
    {
        mjpegView.stop();
        super.onPause();

    }

    protected void onResume()
    {
        super.onResume();
        resumeCount += 1;
        showLoading();
    }
}
