/*
 * Streams recorded feature chunks to the recognition server as one multipart POST on its own
 * thread, then reads the reply. The constructor opens the connection and writes the form fields
 * and the data header. Other threads queue chunks with addChunk and signal the end with finish,
 * while run sends the queue in order. After the last chunk, readResult ends the request and passes
 * the reply to the owner's callback or to a toast, then dismisses the shared progress dialog. All
 * queue state is guarded by this object's monitor.
 */
package com.prilaren.android.voicego.cloud;

import android.content.Context;
import android.widget.Toast;

import com.prilaren.android.voicego.AppConfig;
import com.prilaren.android.voicego.R;
import com.prilaren.android.voicego.misc.SafeViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

final class AudioUploader extends Thread {

    private RecognizeController owner;

    /**
     * Queue of copied chunks: chunkCount is the index of the last stored chunk (-1 while empty)
     * and sendIndex the next one to send, so slots sendIndex..chunkCount are pending.
     */
    private byte [][]        chunks;
    /**
     * Volatile so run sees finish() without taking the lock.
     */
    private volatile boolean finished = false;
    private int         chunkCount = -1;
    private int          sendIndex = 0;
    private URLConnection connection;
    private RequestWriter  writer;

    /**
     * cancelled stops later chunks being queued and drops the result; accepting turns false at
     * closeInput, after which cancel no longer has any effect.
     */
    private boolean        cancelled = false;
    private boolean        accepting = true;
    private String              jsUrl; // JS URL
    private String             domain; // recognition domain

    AudioUploader(RecognizeController owner, int sampleRate, String jsUrl, String domain) {
        this.owner = owner;
        this.jsUrl = jsUrl;
        this.domain = domain;
        open(sampleRate);
    }
        
    /**
     * Any exception here is only printed, so writer may stay null and later writes then fail
     * inside sendChunk's own catch.
     */
    private synchronized void open(int sampleRate) {

        this.cancelled = false;
        Context applicationContext = owner.activity.getApplicationContext();
    
        try {
        	
        	URL url = new URL(AppConfig.getInstance().getCvsUrl());
            String boundary = RequestWriter.createBoundary();
            connection = RequestWriter.openConnection(url, boundary);
            connection.setRequestProperty("Transfer-Encoding", "chunked");
            connection.setRequestProperty("User-Agent", AppConfig.getInstance().getUserAgent(owner.activity));
            connection.connect();
            this.writer = new RequestWriter(connection.getOutputStream(), boundary);

            writer.writeField("cvs-do", "recognize");
            writer.writeField("cvs-vr-domain", domain);
            writer.writeField("cvs-uid", AppConfig.getUserId(applicationContext));
            
            writer.writeField("cvs-platform", AppConfig.getPlatform());
            writer.writeField("cvs-version", AppConfig.getVersionName());
            
            writer.writeFlag("cvs-support-js");
            writer.writeField("cvs-method", "GET");
            writer.writeField("cvs-url", this.jsUrl);
            
            // Only 8000 and 16000 map to a data type; any other rate sends no cvs-vr-data-type
            // field.
            if(sampleRate == 8000)
            	 writer.writeField("cvs-vr-data-type", "feat8k");
            else if(sampleRate == 16000)
            	 writer.writeField("cvs-vr-data-type", "feat");
         
            // This header must come last, since every later writeData appends raw bytes to this
            // part's body.
            writer.writeDataHeader("cvs-vr-data", "application/octet-stream", "feature");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void sendChunk(byte[] b) {

        try {
            // A failed write calls cancel, which only takes effect while input is still accepted.
            writer.writeData(b);
        } catch (Exception e) {
            this.cancel();
            e.printStackTrace();
        }
    }
    private synchronized byte[] nextChunk() {
        // With chunkCount 2 and sendIndex 3 this returns null; otherwise it returns the pending
        // chunk and advances sendIndex.
        return sendIndex <= chunkCount ? chunks[sendIndex++] : null;
    }

    private synchronized void readResult() {

        try {
            // The multipart body is closed before the response is read.
            writer.endRequest();

            //
            // Check Content-Type:
            //
            // application/javascript: the script is handed to the callback
            // text/plain: an "error=..." reply is shown as a toast
            //
            String contentType = connection.getHeaderField("Content-Type");

            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    connection.getInputStream()));

            // Lines are joined without separators.
            String inputLine, result = "";

            while ((inputLine = in.readLine()) != null) {
                result += inputLine;
            }
            in.close();

            // A reply that arrives after cancel is still read fully but then dropped.
            if (!cancelled) {
                if (contentType.equalsIgnoreCase("application/javascript")) {
                    owner.callback.onResult(result);
                }
                else if (contentType.equalsIgnoreCase("text/plain")) {
                	// For example "error=Timeout" splits into "error" and "Timeout", and the
                	// trimmed "Timeout" is shown.
                	String[] message = result.split("=");
                	if(message[0].contains("error") )
                		SafeViews.showToast(owner.activity, message[1].trim(), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while sending the end of the request or reading the reply shows the
            // generic connection failure toast.
            SafeViews.showToastRes(owner.activity, R.string.connect_fail, Toast.LENGTH_SHORT);
        } finally {
            // In finally so the dialog is dismissed on every path; this may block this thread for
            // up to one second.
            RecognizeController.dismissProgressDialog();
        }


    }

    final synchronized void finish() {
        this.finished = true;
    }

    final synchronized void addChunk(byte[] chunk) {
        if (this.chunks == null) {

            // The first call allocates 15000 slots, each the length of the first chunk, and stores
            // that chunk even if cancelled; copying lets the caller reuse its array.
            this.chunks = new byte[15000][chunk.length];
            System.arraycopy(chunk, 0, this.chunks[++this.chunkCount], 0, chunk.length);

        } else if(!this.cancelled) {
            // After cancel, further chunks are dropped, so run drains only what is already queued
            // and then ends.
            System.arraycopy(chunk, 0, this.chunks[++this.chunkCount], 0, chunk.length);
        }
    }

    final synchronized void closeInput() {
        this.accepting = false;
    }

    final synchronized void cancel() {
        // Has effect only before closeInput, which onError calls just before finish.
        if (this.accepting && !this.cancelled) {
            this.cancelled = true;
        }
    }

    @Override
    public final void run() {
        for (byte[] next = null;;) {
            // read before the chunk, so that a last chunk added just before finish() is still sent
            boolean done = this.finished;
            if ((next = this.nextChunk()) != null) {
                this.sendChunk(next);
            } else if (done) {
                break;
            } else {

                try {
                    // Polls every 16 ms instead of waiting on the monitor.
                    Thread.sleep(16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The reply is read on this worker thread, so the network read and the dismiss wait stay
        // off the caller's thread.
        this.readResult();
    }
}
