/*
 * Runs FCMConnection's onHandleIntent directly on three GET intents built by call. It then reads
 * the broadcasts the Robolectric application recorded and expects one pushServerResponse per call,
 * in call order. Each carries the HTTP status, the body and the action extra it was given. The
 * three calls cover a served file, an absent file and a connection that gets no response.
 */
package com.sylanix.apps.tamil.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylanix.apps.tamil.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMConnectionTest {

    @Test
    public void broadcastsTheCodeAndBodyOfTheCall() throws Exception {
        StoreStandIn.start();
        FCMConnection service = Robolectric.buildService(FCMConnection.class).create().get();
        service.onHandleIntent(call("book_store_version.txt", "version"));
        service.onHandleIntent(call("missing.txt", "missing"));
        // nothing listens there: the call fails with no response
        service.onHandleIntent(call("", "refused").putExtra("url", "http://127.0.0.1:1/"));

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(3, broadcasts.size());
        assertResponse(broadcasts.get(0), 200, "2", "version");
        assertResponse(broadcasts.get(1), 404, "Not found", "missing");
        // A call with no response is reported as code 0 with an empty body.
        assertResponse(broadcasts.get(2), 0, "", "refused");
    }

    private static Intent call(String path, String action) {
        Intent intent = new Intent();
        // An empty path leaves the URL ending in "/store/".
        intent.putExtra("url", "http://store.example/store/" + path);
        intent.putExtra("method", "GET");
        intent.putExtra("action", action);
        return intent;
    }

    private static void assertResponse(Intent broadcast, int code, String body, String action) {
        assertEquals("pushServerResponse", broadcast.getAction());
        // The default of -1 keeps an absent extra apart from the code 0 expected for a failed
        // call.
        assertEquals(code, broadcast.getIntExtra("responseCode", -1));
        // Trimming lets a body such as "Not found\n" match "Not found".
        assertEquals(body, broadcast.getStringExtra("response").trim());
        assertEquals(action, broadcast.getStringExtra("action"));
    }
}
