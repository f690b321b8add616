/*
 * Checks that handlejsonRequest's getRequest and getPush both reach the seeded server with the
 * action they are given. The first delivers its reply as text and the second as a JSON object.
 */
package weldenex.tokensoft.com.weldenex;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** Plain requests through handlejsonRequest. */
public class RequestTest extends AppTest {
    @Test
    public void getRequestAndGetPushReachTheServerWithTheirAction() throws Exception {
        // The AtomicReferences carry the replies from the callbacks to the test thread; a failure
        // records its status code so the wait still ends and the assertion shows it.
        AtomicReference<String> text = new AtomicReference<>();
        handlejsonRequest.getRequest("getTvschedule", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                text.set(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                text.set("failed " + statusCode);
            }
        });
        AtomicReference<JSONObject> json = new AtomicReference<>();
        handlejsonRequest.getPush("loadactivechannel", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                json.set(response);
            }
        });
        // Both requests are in flight together, and the wait ends only once both replies have
        // arrived.
        waitFor(() -> text.get() != null && json.get() != null);
        // The schedule action answers with a JSON array, which the text handler receives as a
        // string.
        assertEquals("Morning News", new JSONArray(text.get()).getJSONObject(0).getString("Programme"));
        assertEquals("true", json.get().getString("status"));
        assertEquals(2, json.get().getJSONArray("channels").length());
    }
}
