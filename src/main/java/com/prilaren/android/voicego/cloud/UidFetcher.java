/*
 * Fetches a device UID from the registration server once and stores it in preferences. fetchUid
 * reads the device ID from the telephony service and runs the fetch on the calling thread. run
 * returns at once unless the stored UID is still the invalid sentinel; otherwise it sends one HTTP
 * GET with 10-second timeouts, reads up to 64 bytes of the body and saves the text before the
 * first zero or negative byte.
 */
package com.prilaren.android.voicego.cloud;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.prilaren.android.voicego.AppConfig;
import com.prilaren.android.voicego.AppPreferences;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class UidFetcher extends Thread {

    private final Context context;
    private final String url;
    private final String imei;

    private UidFetcher(Context context, String url, String imei) {
        this.context = context;
        this.url = url;
        this.imei = imei;
    }

    public static void fetchUid(Context ctx) {
        TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // May be null; run then leaves out the imei parameter.
        String imei = tMgr.getDeviceId();
        new UidFetcher(ctx, AppConfig.getInstance().getRegisterUrl(), imei).run();
    }

    @Override
    public final void run() {

        // Do nothing if UID already acquired.

        if (!AppPreferences.getDeviceUid(context).equals("this_is_an_invalid_uid")) {
            return;
        }

        // Build thread-safe HTTP client.

        HttpParams params = new BasicHttpParams();
        // Both the connect and the read wait are limited to 10000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 10000); // 10 sec
        HttpConnectionParams.setSoTimeout(params, 10000);         // 10 sec

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered with this client.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        HttpClient httpClient = new DefaultHttpClient(cm, params);

        // The imei parameter is added only for a non-empty string of hex digits, so a null or
        // other ID sends just the provider parameter; the platform parameter always follows after
        // "&".
        String url = this.url +
                     ((imei != null && imei.matches("[0-9ABCDEFabcdef]+")) ? "?provider=Prilaren.Android&imei=" + imei : "?provider=Prilaren.Android") +
                     "&" +
                     AppConfig.getPlatformParam();
        HttpGet request = new HttpGet(url);
        {
            try {
                HttpContext localContext = new BasicHttpContext();
                HttpResponse httpResponse = httpClient.execute(request, localContext);

                // Any other status leaves the stored sentinel in place, so a later call tries
                // again.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    byte[] buffer = new byte[64];

                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // A single read, so a shorter body leaves the rest of the buffer zero.
                    inputStream.read(buffer);
                    inputStream.close();

                    // The UID ends at the first non-positive byte.
                    String uid;
                    {
                        for (int i = 0;;) {
                            // For body "abc" followed by zeros, the zero at index 3 stops the loop
                            // with i at 4, and bytes 0..2 give "abc".
                            if (buffer[i++] <= 0) {
                                // Bytes are decoded with the platform default charset.
                                uid = new String(buffer, 0, i - 1);
                                break;
                            }
                        }
                    }

                    AppPreferences.setDeviceUid(context, uid);

                }

            } catch (Exception e) {

                e.printStackTrace();
                // The request is aborted after any failure so its connection is released.
                request.abort();
            }

        }
        // The client is built per call and is not reused, so its connections are closed here.
        httpClient.getConnectionManager().shutdown();
    }
}
