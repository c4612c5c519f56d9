/*
 * Runs one HTTP request for each incoming intent on the IntentService worker thread and broadcasts
 * the result. onHandleIntent reads the "url", "pushInformation" and "method" extras and passes
 * them to httpConnection. It then broadcasts a "pushServerResponse" intent carrying the status
 * code, the body text and the caller's "action" extra, returned unchanged. responseCode is an
 * instance field that httpConnection writes and onHandleIntent reads straight afterwards, so the
 * request must finish before the broadcast is built.
 */
package com.sylanix.apps.tamil.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FCMConnection extends IntentService {

    /**
     * The status of the last request, or 0 when it failed with an I/O error.
     */
    private int responseCode = 0;

    /**
     * The name passed to the superclass names the service's worker thread.
     */
    public FCMConnection() {
        super("FCMConnection");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // When the "pushInformation" extra is absent, the request is sent with no body.
        String response = httpConnection(intent.getStringExtra("url"), intent.getStringExtra("pushInformation"), intent.getStringExtra("method"));

        // The response is never null. On an I/O failure it is "" and responseCode is 0, which lets
        // receivers tell a failure apart from an empty body.
        Intent responseIntent = new Intent("pushServerResponse");
        responseIntent.putExtra("responseCode", responseCode);
        responseIntent.putExtra("response", response);
        responseIntent.putExtra("action", intent.getStringExtra("action"));
        sendBroadcast(responseIntent);

        Log.d("WHILOGS", response);

    }


    /**
     * Returns the body of the success stream or the error stream, or "" if any IOException occurs.
     * A malformed URL is also an IOException, so it yields responseCode 0 and an empty string.
     */
    private String httpConnection(String urlStr, String pushInformation, String method) {
        String jsonString = "";
        URL url;
        HttpURLConnection httpURLConnection = null;
        try {
            url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // setDoOutput must be called before connect(), because HttpURLConnection rejects it
            // once connected. That is why the null check is repeated rather than merged with the
            // write below.
            if (pushInformation != null) {
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.connect();
            if (pushInformation != null) {
                OutputStream out = httpURLConnection.getOutputStream();
                OutputStreamWriter outw = new OutputStreamWriter(out);
                outw.write(pushInformation);
                outw.flush();
                outw.close();
                out.close();
            }
            // Reading the code completes the exchange; an error status (400 and above) is read
            // from the error stream.
            responseCode = httpURLConnection.getResponseCode();
            // For example, 201 reads the input stream and 404 reads the error stream.
            // getErrorStream can return null when the server sent no body, and
            // convertStreamToString turns that into "".
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream input = httpURLConnection.getInputStream();
                jsonString = convertStreamToString(input);
            } else {
                InputStream input = httpURLConnection.getErrorStream();
                jsonString = convertStreamToString(input);
            }
        } catch (IOException e) {
            // Reset even when a status was already read, so a body read that fails after
            // getResponseCode still reports 0.
            responseCode = 0;
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is released on both paths.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return jsonString;
    }

    /**
     * Returns an empty string for a null stream; every line, including the last, gets a platform
     * line separator appended. A read that fails partway throws.
     */
    private static String convertStreamToString(InputStream input) throws IOException {
        String line;
        StringBuilder sb = null;
        BufferedReader jsonReader = null;
        if (input != null) {
            try {
                // readLine strips line terminators, so "a\r\nb" becomes "a" + separator + "b" +
                // separator.
                jsonReader = new BufferedReader(new InputStreamReader(input));
                sb = new StringBuilder();
                while ((line = jsonReader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }
            } finally {
                // Close failures are printed and not rethrown, so a read that succeeded still
                // returns its text.
                try {
                    input.close();
                    if (jsonReader != null)
                        jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else
            return "";
        return sb.toString();
    }
}
