/*
 * Holds the settings for one feature upload connection and turns them into the request URL through
 * toString, with the settings encoded as query parameters.
 */
package app.voicestream;

final public class StreamConfig {
    public String appId;
    public String url = null;
    public String domain = null;
    public String uid = null;
    public int numBest = 1;
    public int numCand = 0;
    public int sampleRate = 8000;
    public int connectTimeout = 60 * 1000;
    public int readTimeout = 60 * 1000;
    public int bufferSize = 4096;
    public boolean epdStop = true;

    public StreamConfig(String url, String appId) {
        this.url = url;
        this.appId = appId;
    }

    @Override
    final public String toString() {
        // url must be set here, since a StringBuffer cannot be built from null.
        StringBuffer url = new StringBuffer(this.url);
        boolean isFirst = true;

        // isFirst stays true until a parameter is written, so the first gets '?' and later ones
        // '&'; appid, vr_domain and uid are written only when non-empty.
        if (this.appId != null && this.appId.length() > 0) {
            url.append("?");
            url.append("appid");
            url.append("=");
            url.append(this.appId);
            isFirst = false;
        }
        if (this.domain != null && this.domain.length() > 0) {
            url.append(isFirst ? "?" : "&");
            url.append("vr_domain");
            url.append("=");
            url.append(this.domain);
            isFirst = false;
        }
        if (this.uid != null && this.uid.length() > 0) {
            url.append(isFirst ? "?" : "&");
            url.append("uid");
            url.append("=");
            url.append(this.uid);
            isFirst = false;
        }
        url.append(isFirst ? "?" : "&");
        url.append("vr_data_type");
        url.append("=");
        // Every sample rate other than 16000 is sent as feat8k.
        url.append(this.sampleRate == 16000 ? "feat" : "feat8k");

        url.append("&");
        url.append("num_cand");
        url.append("=");
        url.append(this.numCand);

        url.append("&");
        url.append("num_nbest");
        url.append("=");
        url.append(this.numBest);

        url.append("&");
        url.append("epd_stop");
        url.append("=");
        url.append(this.epdStop ? 1 : 0);
        return url.toString();
    }
}
