package com.prilaren.android.voicego;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.prilaren.android.voicego.misc.SafeViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class Help extends Activity {
    private WebView webView;

    /**
     * The whole raw resource is read as UTF-8, the version placeholder is filled in, and the
     * result is shown. Any failure is only logged and leaves the page unchanged.
     */
    final void loadRawHtml(int resId) {
        Resources resources = getResources();
        InputStream inputstream = null;
        try {
            inputstream = resources.openRawResource(resId);
            byte abyte0[] = new byte[inputstream.available()];
            inputstream.read(abyte0);
            String s = EncodingUtils.getString(abyte0, 0, abyte0.length, "utf-8").replace("###version###", AppConfig.getInstance().getAboutText());
            // URLEncoder turns spaces into '+', so these are turned back into spaces. A literal
            // '+' was already encoded as %2B and is not touched.
            String s1 = URLEncoder.encode(s).replaceAll("\\+", " ");
            webView.loadData(s1, "text/html", "utf-8");

        } catch(Exception exception) {
            exception.printStackTrace();

        }
        finally {
            if(inputstream != null)
            {
                try
                {
                    inputstream.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
            }
				
        }

    	
    }

    /**
     * Loads the raw resource with the given name, if it exists.
     */
    static void loadHelpPage(Help help, String name) {
        Resources resources = help.getResources();
        // The name is looked up among raw resources of the package that owns R.raw.help. An id of
        // 0 means no such page, and nothing is loaded.
        int identifier = resources.getIdentifier(name, "raw", resources.getResourcePackageName(R.raw.help));
        if (identifier != 0) {
            help.loadRawHtml(identifier);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new HelpWebViewClient(this));
        webView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // This must come before the content view is set.
        requestWindowFeature(1);
        SafeViews.setContentViewView(this, webView);
        loadRawHtml(R.raw.help);
    }

}
