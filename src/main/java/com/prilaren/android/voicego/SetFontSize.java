/*
 * Lets the user pick the WebView default font size with a seek bar and preview it on a sample page
 * before saving. The bar's progress is the size minus 8, so progress 0 means size 8. Each change
 * reapplies the size to the preview. Confirm stores progress + 8 and sets result 1027; both
 * confirm and cancel then finish.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.prilaren.android.voicego.misc.SafeViews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetFontSize extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private WebView previewView;
    private SeekBar fontSizeBar;
    private String previewHtml;
	
    public SetFontSize()
    {
        // Starts empty and is built in onCreate.
        previewHtml = "";
    }

    private void applyFontSize(int size)
    {
        previewView.getSettings().setDefaultFontSize(size);
        // Redraws the preview so the new default size shows at once.
        previewView.invalidate();
    }

    public void onClick(View view)
    {
        if(view.getId() == R.id.fontsize_confirm)
        {
            // Example: progress 6 stores size 14.
            AppPreferences.setWebviewFontSize(this, fontSizeBar.getProgress() + 8);
            setResult(1027);
        }
        finish();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int fontSize = AppPreferences.getWebviewFontSize(this);
        String previewMsg = getString(R.string.set_fontsize_hint);
        try {
            // The text is encoded for loadData, spaces as %20 since loadData reads no '+'. If
            // encoding fails, the raw message is used.
            previewMsg = URLEncoder.encode(previewMsg, "utf-8").replace("+", "%20");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The message, already encoded, sits in a centered div with a UTF-8 meta tag.
        previewHtml = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"/></head><body><div align=center>" + previewMsg + "</div></body></html>";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SafeViews.setContentViewRes(this, R.layout.set_fontsize);
        previewView = (WebView)findViewById(R.id.sample_text);
        previewView.setWebViewClient(new WebViewClient());
        previewView.getSettings().setDefaultFontSize(fontSize);
        previewView.loadData(previewHtml, "text/html", "utf-8");
        fontSizeBar = (SeekBar)findViewById(R.id.fontsize_seekbar);
        fontSizeBar.setOnSeekBarChangeListener(this);
        // The listener is already set, so a progress change here calls onProgressChanged, which
        // reapplies the same size; for example, a stored 14 gives progress 6.
        fontSizeBar.setProgress(fontSize - 8);
        fontSizeBar.setSecondaryProgress(0);
        findViewById(R.id.fontsize_confirm).setOnClickListener(this);
        findViewById(R.id.fontsize_cancel).setOnClickListener(this);
     
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        applyFontSize(progress + 8);
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    	
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // When the touch ends, the final position is applied once more.
        applyFontSize(seekBar.getProgress() + 8);
    }
}
