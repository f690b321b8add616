/*
 * Static pass-through to the request class: each method forwards its URL, params and handler
 * unchanged, and the GET calls send null params. The two JSON methods declare JSONException, so
 * callers such as MainActivity wrap them in try/catch, and replies arrive later through the
 * handler.
 */
package weldenex.tokensoft.com.weldenex;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;

public class handlejsonRequest {
    public static void getJsonObject(final String url, final JsonHttpResponseHandler response) throws JSONException {
        request.get(url,null,response);
    }

    public static void postJsonObject(final String url, final RequestParams rp, final JsonHttpResponseHandler response) throws JSONException {
        request.post(url,rp, response);
    }
    public static void getRequest(final String url, final AsyncHttpResponseHandler response){
        request.get(url,null, response);
    }
    public static void getPush(final String url, final JsonHttpResponseHandler response){

        request.push(url,null, response);
    }
}
