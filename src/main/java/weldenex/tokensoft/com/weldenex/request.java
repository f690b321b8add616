package weldenex.tokensoft.com.weldenex;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends every call to the app's server over one client. The url a caller passes is the action
 * text, appended to the server address setting, which ends in the query parameter that names it.
 */
public class request {
    /** The server address setting: this machine's stand-in server by default. */
    public static String server = "http://127.0.0.1:8480";
    public static String api = server + "/api?action=";
    /** The live stream that home plays first, on the same server. */
    public static String stream = server + "/hls/show.m3u8";

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(api + url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(api + url, params, handler);
    }

    /** A GET like get. */
    public static void push(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        get(url, params, handler);
    }
}
