/*
 * A caller builds the request through WebUtility, sets the callback and calls run once; the
 * callback then reads outPutData. The network work happens on a new thread, and a Handler on the
 * main looper brings the callback back to the UI thread.
 */
package com.jaldafen.ozvbazdidgir;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * One request to the app's server. run() posts the parameters to Configs.base_url() plus the path
 * off the main thread, puts each top-level key of the JSON reply into outPutData as a string (a
 * nested array or object as its JSON text), and then calls the callback on the main thread. A
 * failed request leaves outPutData empty.
 */
public class PostRequest {

    public Map<String, String> outPutData = new HashMap<String, String>();

    private final String path;
    private final Map<String, String> params;
    /**
     * Optional: without a callback, run only fills outPutData.
     */
    private Callable<Void> callBack;

    public PostRequest(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    public void setCallBack(Callable<Void> callBack) {
        this.callBack = callBack;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callBack != null)
                                callBack.call();
                        } catch (Exception e) {
                            // A callback failure is rethrown as an unchecked exception on the main
                            // thread instead of being swallowed.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The request on the calling thread, without the callback; for a caller that is already off the
     * main thread.
     */
    void post() {
        try {
            // For example, the path "users/join.php" is appended to the base URL with no separator
            // added, so the base must end with a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(Configs.base_url() + path).openConnection();
            // A connect or read timeout ends in the catch below, with outPutData left empty.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // The params are turned into the form body by GlobalFunctions.fixPingUrl and sent as
            // UTF-8.
            out.write(GlobalFunctions.fixPingUrl(params, true).getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream reports no more data, copying at most 4096 bytes at a time.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();

            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            Map<String, String> data = new HashMap<String, String>();
            for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, reply.getString(key));
            }
            // The map is swapped in only after the whole reply has parsed, so a failure partway
            // through never leaves a half-filled outPutData.
            outPutData = data;
        } catch (Exception e) {
            // a failed request leaves outPutData empty
        }
    }
}
