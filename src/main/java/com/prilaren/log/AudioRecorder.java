package com.prilaren.log;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Ring of 128 frame buffers. RecordLoop fills them on its own thread, and awaitFrame() hands them
 * out in order.
 */
final public class AudioRecorder
{
    int recordedTime;
    int frameMillis = 0;
    private int sampleRate = 0;
    int timeoutMillis = 0;
    AudioRecord recorder = null;
    volatile boolean stopped = true;
    LevelListener levelListener = null;
    /**
     * readyIndex is the oldest filled frame, or -1 when none is queued. writeIndex is the next
     * frame to fill, or -1 when the ring is full.
     */
    private short[][] frames = null;
    private int frameSize = 0;
    private int readyIndex = -1;
    int writeIndex = -1;
    /**
     * Per-rate probe cache for all instances, index 0 for 8000 and 1 for 16000: 0 is unknown, 1 is
     * supported, -1 is unsupported.
     */
    private static short[] sampleRateStates = { 0, 0 };
    private Runnable recordLoop = null;

    public AudioRecorder()
    {
        frames = new short[128][];
        recordLoop = new RecordLoop(this);
    }

    /**
     * Write record frame into buffer array. The writeIndex is also adjusted in the method.
     * 
     * @param recorder A valid AudioRecord instance
     * @param audioLevel Output array to contain one-element of audio level, may be null
     * @return -1 if there are errors, otherwise read data length
     */
    synchronized int readFrame(AudioRecord recorder, int[] audioLevel)
    {
        if (recorder == null)
        {
            DebugLog.error("AudioRecord is null");
            return -1;
        }

        if (null == frames)
        {
            DebugLog.error("Frame buffer not initiated");
            return -1;
        }

        if (writeIndex < 0)
        {
            DebugLog.error("Without empty frame buffer: %d, %d", writeIndex, readyIndex);
            return -1;
        }

        // The next write slot wraps to 0. If it would reach readyIndex, the ring is full and
        // writeIndex becomes -1 after this frame.
        int nextIndex = writeIndex + 1;

        if (nextIndex >= frames.length)
        {
            nextIndex = 0;
        }

        if (nextIndex == readyIndex)
        {
            nextIndex = -1;
        }

        int totalCount = 0;

        do
        {
            // Any read shorter than a full frame returns -1 and leaves both indices unchanged, so
            // the slot is reused.
            int len = recorder.read(frames[writeIndex], totalCount, frameSize - totalCount);

            if (len == AudioRecord.ERROR_INVALID_OPERATION)
            {
                DebugLog.warn("read with ERROR_INVALID_OPERATION");
                return -1;
            }
            if (len == AudioRecord.ERROR_BAD_VALUE)
            {
                DebugLog.warn("read with ERROR_BAD_VALUE");
                return -1;
            }
            if (len < frameSize)
            {
                DebugLog.warn("Skip read data with %d bytes", len);
                return -1;
            }

            totalCount += len;
        } while (totalCount < frameSize);
        
        if (null == frames[writeIndex])
        {
            frames[writeIndex] = new short[frameSize];
            DebugLog.info("Rebuild buffer at %d", writeIndex);
        }
        else if ((null != audioLevel) && (audioLevel.length > 0))
        {
            // 32 samples as one unit to get level, avoid complex operation.
            audioLevel[0] = 0;
            // Level is the largest magnitude among every 32nd sample. A 2048-sample frame checks
            // 64 samples.
            for (int cc=0; cc<frames[writeIndex].length; cc+=32)
            {
                if (frames[writeIndex][cc] > 0)
                {
                    if (frames[writeIndex][cc] > audioLevel[0])
                    {
                        audioLevel[0] = frames[writeIndex][cc];
                    }
                }
                else
                {
                    if (-frames[writeIndex][cc] > audioLevel[0])
                    {
                        audioLevel[0] = -frames[writeIndex][cc];
                    }
                }
            }
        }

        // Only the first frame of an empty ring becomes ready. Otherwise readyIndex stays at the
        // oldest pending frame.
        if (readyIndex < 0)
        {
            readyIndex = writeIndex;
        }

        // Advanced only after a complete read, so a failed read never publishes a partial frame.
        writeIndex = nextIndex;

        return (totalCount);
    }

    /**
     * Only 8000 and 16000 are accepted. The first query per rate creates and releases a test
     * AudioRecord; later queries use the cached answer.
     */
    public static boolean isSampleRateSupported(int sampleRate)
    {
        boolean supported = false;
        int idx = -1;

        switch (sampleRate)
        {
            case 8000:
                idx = 0;
                break;
            case 16000:
                idx = 1;
                break;
            default:
                DebugLog.error("Invalid sample rate: %d", sampleRate);
                break;
        }

        // If we don't know whether a sample rate is supported, then try to create
        // the AudioRecord instance. If an instance is created successfully, then we
        // know it is supported. Otherwise, assume the sample rate is not supported
        // by AudioRecorder in this device.
        if ((idx >= 0) && (sampleRateStates[idx] != 0))
        {
            supported = (sampleRateStates[idx] > 0);
        }
        else if (idx >= 0)
        {
            AudioRecord recorder = null;

            try
            {
                // Buffer holds half a second of 16-bit samples.
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                                           AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                           AudioFormat.ENCODING_PCM_16BIT,
                                           (sampleRate << 1) * 500 / 1000);
            }
            catch (IllegalArgumentException ex)
            {
                DebugLog.exception("Create AudioRecord fail", ex);
            }

            if (recorder != null)
            {
                supported = (recorder.getState() == AudioRecord.STATE_INITIALIZED);
                recorder.release();
            }
            else
            {
                supported = false;
            }

            // A failure is cached too, so a rate that fails once is not probed again.
            sampleRateStates[idx] = (short) (supported ? 1 : -1);
        }
        else
        {
            supported = false;
        }
        
        DebugLog.debug("Recording with sample rate %d %s supported", sampleRate, (supported ? "is" : "not"));

        return (supported);
    }

    private boolean initRecorder(int sampleRate, 
                                 int timeout)
    {
        // frameSize = sampleRate * 128 / 1000: 16000 gives 2048 samples, 8000 gives 1024.
        frameMillis = 128; // Use fixed frame length in milliseconds
        this.sampleRate = sampleRate;
        // Zero or a negative timeout becomes -1, meaning no time limit, because RecordLoop checks
        // only values above 0.
        this.timeoutMillis = (timeout > 0) ? timeout : -1;
        
        boolean ready;

        if ((sampleRate != 8000) && (sampleRate != 16000))
        {
            ready = false;
        }
        else
        {
            // Buffer holds half a second of 16-bit samples.
            try
            {
                int audioSource = MediaRecorder.AudioSource.MIC;
                if (Integer.parseInt(Build.VERSION.SDK) >= 7)
                {
                    audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
                }
                // an earlier open's recorder is let go before its place is taken
                if (recorder != null)
                {
                    recorder.release();
                }
                // Size in bytes: 16000 Hz gives 32000 * 500 / 1000 = 16000 bytes.
                recorder = new AudioRecord(audioSource,
                                           sampleRate,
                                           AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                           AudioFormat.ENCODING_PCM_16BIT,
                                           (sampleRate << 1) * 500 / 1000);
            }
            catch (IllegalArgumentException ex)
            {
                DebugLog.exception("Create AudioRecord fail", ex);
                recorder = null;
            }
            
            if (null == recorder)
            {
                ready = false;
            }
            else
            {
                frameSize = this.sampleRate * frameMillis / 1000;
                int bufferCount = (null != frames) ? frames.length : 0;
                
                // All slots are reallocated to the new frame size. After release() frames is null,
                // so nothing is allocated and reads fail.
                for (int cc=bufferCount-1; cc>=0; cc--)
                {
                    frames[cc] = new short[frameSize];
                }
                
                // The ring restarts empty: nothing ready, and writing begins at slot 0.
                readyIndex = -1;
                writeIndex = 0;
                
                ready = true;
            }
        }

        return (ready);
    }

    /**
     * Returns the ring slot itself, not a copy; the writer may refill it once it comes round to
     * that slot again.
     */
    private synchronized short[] takeFrame()
    {
        short[] ret = null;

        if (null == frames)
        {
            DebugLog.error("Frame buffer not initiated");
        }
        else if (readyIndex < 0)
        {
            DebugLog.debug("Without available frame buffer: %d, %d", writeIndex, readyIndex);
        }
        else
        {
            int nextIndex = (readyIndex + 1);

            if (nextIndex >= frames.length)
            {
                nextIndex = 0;
            }

            // Reaching writeIndex means no further frame is ready.
            if (nextIndex == writeIndex)
            {
                nextIndex = -1;
            }

            ret = frames[readyIndex];
            
            // If the ring was full, the slot just taken becomes the next one to write.
            if (writeIndex < 0)
            {
                writeIndex = readyIndex;
            }
            readyIndex = nextIndex;
        }

        return (ret);
    }

    /**
     * Setting recorder to null ends RecordLoop's outer loop. It waits for a frame being read by
     * readFrame(), which holds the same lock.
     */
    final public synchronized void release()
    {
        if (recorder != null)
        {
            try
            {
                recorder.stop();
            }
            catch (IllegalStateException e)
            {
                // In case start() is not called, stop() will raise exception
            }

            DebugLog.warn("do release");

            recorder.release();
            recorder = null;
        }

        // The pre-allocated buffer is also released
        frames = null;
    }

    final public void setLevelListener(LevelListener listener)
    {
        levelListener = listener;
    }

    final public boolean open(int sampleRate, 
                              int timeout)
    {
        boolean worked = initRecorder(sampleRate, 
                                      timeout);

        return (worked);
    }

    /**
     * open() must have succeeded first, since recorder is used without a null check. Each
     * successful call starts a new RecordLoop thread.
     */
    final public boolean startRecording()
    {
        boolean worked = false;
        int state = recorder.getRecordingState();

        if (state == AudioRecord.RECORDSTATE_STOPPED)
        {
            try
            {
                recorder.startRecording();
                stopped = false;
                recordedTime = 0;
                DebugLog.warn("do startRecording");
                new Thread(recordLoop).start();
                worked = true;
            }
            catch (IllegalStateException ex)
            {
                DebugLog.exception("Start record fail", ex);
                worked = false;
            }
        }
        else
        {
            DebugLog.error("Recorder with invalid state: %d", state);
            worked = false;
        }
        
        return (worked);
    }

    final public boolean stopRecording()
    {
        boolean worked = false;

        if (!stopped)
        {
            // Set before sleeping so awaitFrame() and the record loop's wait see the stop at once.
            // The 80 ms exceeds the loop's 64 ms sleep.
            stopped = true;
            worked = true;
            DebugLog.debug("do stop");

            // Wait a moment for the record loop to finish.
            try
            {
                Thread.sleep(80);
            }
            catch (InterruptedException e)
            {
                // Do nothing
            }
            
            if (recorder != null)
            {
                try
                {
                    recorder.stop();
                }
                catch (IllegalStateException ex)
                {
                    DebugLog.exception("Stop record fail", ex);
                    worked = false;
                }
            }
        }

        return (worked);
    }

    /**
     * Stops the recorder without marking it as stopped, and checks readyIndex,
     * which indicates output frame is available or not.
     * 
     * @return True if audio data get, otherwise false.
     */
    final public boolean stopWithFrames()
    {
        // stopped stays false, so awaitFrame() keeps returning queued frames. The result is true
        // only when a frame is queued.
        boolean worked = false;

        if (!stopped)
        {
            if (recorder != null)
            {
                try
                {
                    recorder.stop();
                }
                catch (IllegalStateException ex)
                {
                    DebugLog.exception("Stop record fail", ex);
                }
                
                worked = (readyIndex >= 0);
            }
        }

        return (worked);
    }

    /**
     * Wait recorder to write data until output frame is available or recording
     * is stopped.
     * 
     * @return A frame buffer when it is full. If the frame cannot be collected in any
     *         case, null is returned.
     */
    final public short[] awaitFrame()
    {
        // Polls every 10 ms. Queued frames are still returned after a stop; null comes only when
        // stopped and the ring is empty.
        short[] frame;

        while (true)
        {
            frame = takeFrame();
            if ((null != frame) || stopped)
            {
                return (frame);
            }

            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    @Override
    final public void finalize() throws Throwable
    {
        release();
        super.finalize();
    }

}
