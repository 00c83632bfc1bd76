/*
 * Reads audio frames on a thread that AudioRecorder.startRecording() starts, and shares its state
 * with the owner through package-visible fields. Each pass fills one ring slot via readFrame(),
 * adds frameMillis to recordedTime, stops at the timeout, and reports the level to any listener.
 * It then waits until a slot is free. The loop ends when release() sets the owner's recorder to
 * null, or when the timeout is reached.
 */
package com.prilaren.log;

import android.media.AudioRecord;

final class RecordLoop implements Runnable
{
    private AudioRecorder owner;
    
    RecordLoop(AudioRecorder recorder)
    {
        owner = recorder;
    }

    @Override
    public final void run()
    {
        // The level array is made only if a listener is set when the loop starts, so a listener
        // added later gets no onLevel calls.
        int[] audioLevel = (null != owner.levelListener) ? new int[1] : null;
        
        while (null != owner.recorder)
        {
            owner.readFrame(owner.recorder, audioLevel);

            // Time advances by one frame even when readFrame() returns -1, so the timeout counts
            // passes, not samples read.
            owner.recordedTime += owner.frameMillis;
            if ((owner.timeoutMillis > 0)
             && (owner.recordedTime >= owner.timeoutMillis))
            {
                DebugLog.info("timeout recordedTime=%d",
                              owner.recordedTime);
                owner.stopRecording();
                break;
            }

            if (null != owner.levelListener)
            {
                if (null != audioLevel)
                {
                    owner.levelListener.onLevel(audioLevel[0]);
                }
            }

            do
            {
                try
                {
                    // Sleep half of frame time, avoid missing audio data.
                    Thread.sleep(64);
                }
                catch (InterruptedException ex)
                {
                    // If failed to sleep, continue anyway.
                }
            }
            // A negative writeIndex means the ring is full, so the loop keeps sleeping until
            // takeFrame() frees a slot or recording ends.
            while ((owner.writeIndex < 0)
                 &&(!owner.stopped)
                 &&(null != owner.recorder)
                 &&(owner.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING));
        }

        DebugLog.log("DBG", "RecordLoop is finished");
    }

}
