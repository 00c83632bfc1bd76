/*
 * Resolves a relative URL against a base URL into one string. The private constructor splits a URL
 * into a host part that keeps its scheme, path segments from DownloadManager.splitPath, and the
 * query after the first '?'. resolve parses both inputs this way, keeps a prefix of the base
 * segments, appends the remaining relative segments and carries over only the relative query.
 */
package app.url;

import com.prilaren.android.cache.DownloadManager;

final public class UrlResolver {
    private String url;
    private String host;
    private String[] segments;
    private String query;

    public UrlResolver() {
    }

    private UrlResolver(String url) {
        this.url = url;
        // A "://" marks a URL with scheme and host; without it, everything before '?' is path and
        // host stays null.
        int i = this.url.indexOf("://");
        if (i >= 0) {
            i = this.url.indexOf("/", i + 3);
            if (i < 0) {
                // no path: a query after the host is no part of it
                int queryIndex = this.url.indexOf('?');
                this.host = queryIndex >= 0 ? this.url.substring(0, queryIndex) : this.url;
                this.segments = new String[0];
                this.query = queryIndex >= 0 ? this.url.substring(queryIndex + 1) : "";
                return;
            }
            // The host keeps the scheme: it is everything before the first '/' after "://".
            this.host = this.url.substring(0, i);
            // Skipping the slash keeps it out of the first path segment.
            i++;
        } else {
            i = 0;
        }
        int pathEnd = this.url.indexOf('?', i);
        if (pathEnd >= 0) {
            this.query = this.url.substring(pathEnd + 1);
        } else {
            this.query = "";
            pathEnd = this.url.length();
        }
        this.segments = DownloadManager.splitPath(this.url.substring(i, pathEnd));
    }

    public static String resolve(String base, String relative) {
        String result;
        // A relative value with its own scheme is returned unchanged.
        if (relative.indexOf("://") >= 0) {
            result = relative;
        } else {
            int i;
            UrlResolver relativeUrl = new UrlResolver(relative);
            UrlResolver baseUrl = new UrlResolver(base);
            int length = baseUrl.segments.length;
            // a last base segment containing a dot is taken as a file name and dropped
            if (baseUrl.segments.length > 0 && baseUrl.segments[baseUrl.segments.length - 1].indexOf('.') >= 0) {
                i = length - 1;
            } else {
                i = length;
            }
            int start;
            // Leading "." segments are skipped and each leading ".." drops one kept base segment,
            // stopping at the first other segment. With base segments [a, b, c.html] and relative
            // [.., d.png], i starts at 2, drops to 1, and start is 1, giving host/a/d.png. If ".."
            // outnumbers the kept segments, i goes below zero and no base segment is copied.
            if (relativeUrl.segments.length <= 0 || relativeUrl.segments[0].length() != 0) {
                for (length = 0; length < relativeUrl.segments.length; length++) {
                    if (relativeUrl.segments[length].compareTo("..") == 0) {
                        i--;
                    } else if (relativeUrl.segments[length].compareTo(".") != 0) {
                        break;
                    }
                }
                start = length;
            } else {
                // absolute path: keep only the base host
                i = 0;
                start = 1;
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append(baseUrl.host);
            for (length = 0; length < i; length++) {
                buffer.append('/');
                buffer.append(baseUrl.segments[length]);
            }
            for (length = start; length < relativeUrl.segments.length; length++) {
                buffer.append('/');
                buffer.append(relativeUrl.segments[length]);
            }
            // The base query is dropped; only the relative one is kept.
            if (relativeUrl.query.length() > 0) {
                buffer.append('?');
                buffer.append(relativeUrl.query);
            }
            result = buffer.toString();
        }
        return result;
    }
}
