package weldenex.tokensoft.com.weldenex;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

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

    /**
     * loopj hands every request the client's one HttpContext, where requests that run at once
     * overwrite each other's connection and fail; each request gets a context of its own.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // The shared httpContext passed in is ignored. Each request gets a new
            // BasicHttpContext.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * url is only the action name. For example, "getTvschedule" goes to api + "getTvschedule".
     */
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
