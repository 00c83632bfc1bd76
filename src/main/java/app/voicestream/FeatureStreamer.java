package app.voicestream;

import android.content.Context;

/**
 * create a feature streamer to upload data to server.
 * 
 */
final public class FeatureStreamer {
    // store the specific application context
    Context context = null;
    // store all parameters for stream client connection
    StreamConfig config = null;
    // store the call back class instance for handling upload events
    UploadCallback listener = null;
    // store memory buffer for buffering raw data
    private byte[] buffer = null;
    // store uploading thread for transferring data to server
    private Thread thread = null;
    // store currently index position on memory buffer for writing data
    private int writePos = 0;
    // store currently index position on memory buffer for reading data
    private int readPos = -1;
    // store currently amount of data stored in buffer for API return value
    int buffered = -1;
    // store the flag to check whether the write operation is stopped
    volatile boolean stopped = false;
    // store the flag to check whether the write operation is finished
    volatile boolean finishing = false;

    /**
     * Create a instance of feature streamer, it will be used to upload feature data to server by setup voice recognition
     * server's domain, app id, and user id
     * @param context Android application context use to access the parameter and file paths
     * @param config parameters for the vr_server connection
     * @param listener a class instance use to handling vr_server recognition events
     */
    private FeatureStreamer(Context context, StreamConfig config, UploadCallback listener) {
        // Out-of-range values are clamped in the passed config object itself, so the caller sees
        // the corrected numbers.
        this.context = context;
        this.config = config;
        this.listener = listener;

        if (this.config.numCand < 0) this.config.numCand = 0;
        if (this.config.numBest <= 0) this.config.numBest = 1;
        if (this.config.connectTimeout < 0) this.config.connectTimeout = 0;
        if (this.config.readTimeout < 0) this.config.readTimeout = 0;
        if (this.config.bufferSize < 64) this.config.bufferSize = 64;

        // memory usage = BufferSize * BufferScale(How many times current BufferSize to memory buffer)
        int size = this.config.bufferSize;
        // The ring holds several chunks, and smaller chunks get more of them. The default 4096
        // gives 8 × 4096 = 32768 bytes; the minimum 64 gives 64 × 64 = 4096.
        int nScale = 
                size > 8196 ? 2 : 
                size > 4096 ? 4 : 
                size > 2048 ? 8 : 
                size > 1024 ? 16 : 
                size > 512 ? 32 : 64;
        this.buffer = new byte[nScale * this.config.bufferSize];
    }

    /**
     * Create a instance of feature streamer, it will be used to upload feature data to vr_server by setup voice
     * recognition server's domain, app id, and user id. User id is optional.
     * @param context Android application context use to access the parameter and file paths
     * @param config parameters for the vr_server connection
     * @param listener a class instance use to handling vr_server recognition event results
     */
    public static FeatureStreamer create(Context context, StreamConfig config, UploadCallback listener) {
        if (context == null) throw new RuntimeException("Without Context.");
        if (config == null) throw new RuntimeException("Without data for connection.");
        if (config.appId == null || config.appId.length() <= 0) throw new RuntimeException("Application " + " is empty");
        if (config.domain == null || config.domain.length() <= 0) throw new RuntimeException("Domain is empty");
        if (config.sampleRate != 8000 && config.sampleRate != 16000) throw new RuntimeException("Invalid sample rate: " + config.sampleRate);
        if (listener == null) throw new RuntimeException("UploadCallback is null");

        return new FeatureStreamer(context, config, listener);
    }

    /**
     * Ring state: readPos -1 means empty, writePos -1 means full, and buffered counts stored
     * bytes. A positive maxBytes returns a whole chunk or null; zero or less drains everything
     * buffered.
     */
    byte[] readChunk(int maxBytes) {
        byte[] dst = null;

        synchronized (this) {
            if (this.buffer == null) return dst;
            if (this.readPos < 0) return dst;
            if (maxBytes > 0 && this.buffered < maxBytes) return dst;
            int len = this.buffer != null ? this.buffer.length : 0;
            if (maxBytes <= 0) maxBytes = this.buffered;
            // A read may wrap. With a 32768-byte ring, readPos 32000 and 4096 bytes, 768 come from
            // the end and 3328 from the start, and readPos becomes 3328.
            int read0 = Math.min(len - this.readPos, maxBytes);
            int newReadPos = this.readPos + maxBytes;
            if (newReadPos >= len) newReadPos -= len;
            // taking all that is buffered empties the ring, full as it may have been
            if (newReadPos == this.writePos || maxBytes == this.buffered) newReadPos = -1;
            // read and remove data from buffer
            dst = new byte[maxBytes];
            System.arraycopy(buffer, this.readPos, dst, 0, read0);
            if (read0 < maxBytes) System.arraycopy(this.buffer, 0, dst, read0, maxBytes - read0);
            // A full ring had writePos -1, and the space just freed starts at the old read
            // position.
            if (this.writePos < 0) this.writePos = this.readPos;
            this.readPos = newReadPos;
            this.buffered -= maxBytes;
        }

        return dst;
    }

    /**
     * Commit the raw data to feature streamer to process, it will be added the data to it's buffer that transferring data to server later
     * @param src data commit to feature streamer
     * @return amount of remaining space in the buffer if add the bytes into success, it will return -1 if add to buffer failed
     */
    final public int write(byte[] src) {
        // Writes are all or nothing. The result is -1 before start(), after stop(), for empty
        // input, or when free space is less than src.length; otherwise it is the free bytes left.
        int len = src != null ? src.length : 0;
        int bufferSize = this.buffer != null ? this.buffer.length : 0;
        int amount = -1;
        synchronized (this) {
            do {
                if (this.thread == null || this.stopped) break;
                if (len == 0 || this.buffer == null) break;
                if (bufferSize - this.buffered < len) break;
                if (this.writePos < 0) break;

                int write0 = Math.min(bufferSize - this.writePos, len);
                int newWritePos = this.writePos + len;
                if (newWritePos >= bufferSize) newWritePos -= bufferSize;
                // Catching up with the read position means the ring is full, which is marked by
                // writePos -1.
                if (newWritePos == this.readPos) newWritePos = -1;
                // copy data into buffer
                System.arraycopy(src, 0, this.buffer, this.writePos, write0);
                if (write0 < len) System.arraycopy(src, write0, this.buffer, 0, len - write0);
                // An empty ring starts reading at the first byte just written.
                if (this.readPos < 0) this.readPos = this.writePos;
                this.writePos = newWritePos;
                this.buffered += len;
                amount = bufferSize - this.buffered;
                break;
            } while (false);
        }
        return amount;
    }

    /**
     * Stop feature stream, feature streamer needs to wait for upload thread to stop
     * 
     */
    final public void stop() {
        do {
            if (this.thread == null || !this.thread.isAlive()) break;

            // The upload thread checks this flag on every pass. If the thread outlives the 5 s
            // wait it is kept, so start() keeps refusing.
            this.stopped = true;
            try {
                final int timeout = 5 * 1000;
                this.thread.join(timeout);
            }
            catch (final InterruptedException e) {
                // kept for the caller, who may be waiting to end
                Thread.currentThread().interrupt();
            }
            if (!this.thread.isAlive()) this.thread = null;
        } while (false);
    }

    /**
     * Start feature streamer, and feature streamer will be transfer data to vr_server. If you want to pass other
     * informations along with the connection, you need to commit a data class instance with start() method and read it
     * when the response is read with readResponse().
     * @param attachment data for passing between caller and feature streamer
     * @return true if the upload thread was started, false for fail
     */
    final public boolean start(Object attachment) {
        boolean result = false;

        do {
            if (this.buffer == null) break;
            // Only one upload runs at a time; a live earlier thread makes this return false.
            if (this.thread != null && this.thread.isAlive()) break;

            this.thread = new Thread(new UploadTask(this, attachment));
            // State is reset before thread.start() so the new thread begins with an empty ring.
            this.stopped = false;
            this.finishing = false;
            this.writePos = 0;
            this.readPos = -1;
            this.buffered = 0;
            this.thread.start();
            result = true;
        } while (false);

        return result;
    }

    /**
     * Set the finishing flag for specific feature streamer, feature streamers needs
     * to wait caller setup the finishing flag to finish upload operation
     * 
     */
    final public void finish() {
        // Once set, the upload loop drains the remaining data, including a partial chunk, and ends
        // when nothing is buffered.
        this.finishing = true;
    }
}
