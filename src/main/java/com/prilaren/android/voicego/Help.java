/*
 * Shows bundled HTML help pages in a WebView that fills the screen without a title bar. onCreate
 * builds the WebView with its own client and loads the main help page. loadHelpPage switches to
 * another raw resource by name. Both go through loadRawHtml, which reads the resource, inserts the
 * about text and hands the page to the WebView.
 */
package com.prilaren.android.voicego;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.prilaren.android.voicego.misc.SafeViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class Help extends Activity {
    private WebView webView;

    final void loadRawHtml(int resId) {
        Resources resources = getResources();
        InputStream in = null;
        try {
            in = resources.openRawResource(resId);
            // The buffer is sized from available() and filled by a single read.
            byte bytes[] = new byte[in.available()];
            in.read(bytes);
            // Every ###version### placeholder becomes the about text.
            String html = EncodingUtils.getString(bytes, 0, bytes.length, "utf-8").replace("###version###", AppConfig.getInstance().getAboutText());
            // loadData takes URL-encoded data; the encoder writes spaces as '+', and these are
            // turned back into plain spaces.
            String data = URLEncoder.encode(html).replaceAll("\\+", " ");
            webView.loadData(data, "text/html", "utf-8");

        } catch(Exception e) {
            e.printStackTrace();

        }
        finally {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
				
        }

    	
    }

    /**
     * Loads the raw resource with the given name, if it exists.
     */
    static void loadHelpPage(Help help, String name) {
        Resources resources = help.getResources();
        // The name is looked up in the package of R.raw.help; 0 means there is no such raw
        // resource, and then nothing is loaded.
        int identifier = resources.getIdentifier(name, "raw", resources.getResourcePackageName(R.raw.help));
        if (identifier != 0) {
            help.loadRawHtml(identifier);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new HelpWebViewClient(this));
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SafeViews.setContentViewView(this, webView);
        loadRawHtml(R.raw.help);
    }

}
