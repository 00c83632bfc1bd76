/*
 * Runs on the thread started by FeatureStreamer.start and moves buffered feature data from the
 * streamer to the server. run opens a chunked connection to the URL built by StreamConfig.toString
 * and, when a context is set, a private log file, then repeatedly sleeps 10 ms and calls
 * readChunk, writing each chunk to both the connection and the log. The loop ends on stop, on a
 * write error, or once finish was called and the buffer is empty; both streams are then closed,
 * the listener reads the response, and one code goes to onFinish. It shares the owner's stopped,
 * finishing and buffered fields with the writing thread.
 */
package app.voicestream;

import android.content.Context;

import com.prilaren.android.voicego.net.ConnectionFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class UploadTask implements Runnable {
    /**
     * payload is the attachment given to start, handed unchanged to readResponse.
     */
    private Object payload = null;
    private FeatureStreamer owner = null;

    public UploadTask(FeatureStreamer instance, Object attachment) {
        this.owner = instance;
        this.payload = attachment;
    }

    /**
     * Open connection for writing data to server
     * 
     * @return connection for transfer data
     * @throws RuntimeException if cannot open connection with server
     */
    final private URLConnection openConnection() {
        URLConnection connection = null;

        do {
            try {
                URL url = new URL(this.owner.config.toString());
                connection = ConnectionFactory.open(url);
            }
            catch (IOException e) {
                throw new RuntimeException("Create connection fail: \"" + this.owner.config + "\":" + e);
            }
            // A null connection from ConnectionFactory skips setup and makes run report -3.
            if (connection == null) break;

            // Stream initialization
            connection.setRequestProperty("Content-Type", ConnectionFactory.contentType(ConnectionFactory.defaultFormat()));

            // Chunked transfer lets the body be sent in pieces while its total length is unknown.
            connection.setRequestProperty("Transfer-Encoding", "chunked");
            connection.setConnectTimeout(this.owner.config.connectTimeout);
            connection.setReadTimeout(this.owner.config.readTimeout);

            try {
                connection.connect();
            }
            catch (IOException e) {
                throw new RuntimeException("Connecting fail: \"" + this.owner.config + "\":" + e);
            }
        } while (false);

        return connection;
    }

    @Override
    final public void run() {
        do {
            URLConnection connection = openConnection();
            int result = 0;
            OutputStream dst = null;
            OutputStream fdst = null;
            String path = null;
            do {
                if (connection == null) {
                    result = -3;
                    break;
                }
                try {
                    dst = connection.getOutputStream();
                }
                catch (IOException e) {
                    result = -3;
                    break;
                }
                if (this.owner.context != null) {
                    int rate = this.owner.config.sampleRate;
                    GregorianCalendar dt = new GregorianCalendar();
                    // The log name is a two-digit year, month and day, then hour, minute and
                    // second, then the sample rate; MONTH is zero-based, hence the +1.
                    path = String.format("%02d%02d%02d_%02d%02d%02d_%d.bin", dt.get(Calendar.YEAR) % 100, dt.get(Calendar.MONTH) + 1, dt.get(Calendar.DAY_OF_MONTH), dt
                            .get(Calendar.HOUR_OF_DAY), dt.get(Calendar.MINUTE), dt.get(Calendar.SECOND), rate);
                    try {
                        fdst = this.owner.context.openFileOutput(path, Context.MODE_PRIVATE);
                    }
                    catch (FileNotFoundException e) {
                        throw new RuntimeException("Open file for feature data log fail: " + path);
                    }
                }
                else {
                    path = null;
                }
                this.owner.listener.onStreamStart();
                do {
                    // stop is checked before every poll, so stopping reports 1 without sending
                    // what is still buffered.
                    if (this.owner.stopped) {
                        result = 1;
                        break;
                    }
                    try {
                        final int sleepTime = 10;
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e) {}
                    // Until finish, only full bufferSize chunks are taken, since readChunk returns
                    // null while fewer bytes are buffered; 0 afterwards takes whatever is left.
                    // With bufferSize 4096 and 3000 bytes buffered, nothing is sent until finish,
                    // then all 3000 at once.
                    int needBytes = this.owner.finishing ? 0 : this.owner.config.bufferSize;
                    byte[] data = this.owner.readChunk(needBytes);
                    if (data != null) {
                        try {
                            dst.write(data);
                            dst.flush();
                        }
                        catch (IOException e) {
                            result = -4;
                            break;
                        }
                        if (fdst != null) {
                            try {
                                fdst.write(data);
                            }
                            catch (IOException e) {
                                throw new RuntimeException("Write feature data log fail: " + path + "\r\n" + e);
                            }
                        }
                    }
                    // Only this exit leaves result at 0.
                    if (this.owner.finishing && this.owner.buffered <= 0) break;
                } while (true);
            } while (false);
            // Both streams are closed after every exit from the inner block, including an early
            // break.
            if (fdst != null) {
                try {
                    fdst.flush();
                    fdst.close();
                }
                catch (IOException e) {
                    throw new RuntimeException("Close file for feature data log fail: " + path + "\r\n" + e);
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                }
                catch (IOException e) {
                    throw new RuntimeException("Close output stream to \"" + this.owner.config.url + "\" fail:" + e.toString());
                }
            }
            if (result == 0) {
                // stop is checked again because it may be set after the last chunk was sent.
                if (this.owner.stopped) {
                    result = 1;
                }
                else {
                    result = this.owner.listener.readResponse(connection, this.payload);
                    // Maps the listener's codes onto onFinish's: 1 becomes 0, -4 and -5 stay,
                    // anything else becomes -5.
                    if (result == 1)
                        result = 0;
                    else
                        if (result != -4 && result != -5) result = -5;
                }
            }
            this.owner.listener.onFinish(result);
        } while (false);
        return;
    }
}
