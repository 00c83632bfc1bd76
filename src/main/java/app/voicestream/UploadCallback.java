package app.voicestream;

import java.net.URLConnection;

/**
 * Callbacks that a client implements to handle the events of a feature upload
 * 
 */
public interface UploadCallback {

    /**
     * Called after the connection to the server is opened and before the feature data is uploaded
     * 
     */
    public void onStreamStart();

    /**
     * Called after all data has been uploaded, to read the server's response
     * 
     * @return 1 - success<br>
     *         -4, -5 - error, reported as is<br>
     *         any other value is reported as -5<br>
     */
    public int readResponse(URLConnection conn, Object attachment);

    /**
     * This is the final step of the upload operation. When this function is called, it means the operation is complete
     * 
     * @param exception 0 - success<br>
     *                  1 - stopped<br>
     *                  -3 - connection failed<br>
     *                  -4 - writing data failed or error from readResponse<br>
     *                  -5 - error from readResponse<br>
     */
    public void onFinish(int exception);
}
