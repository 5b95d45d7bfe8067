package pk.brivolia.aldermin.Utilities;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends one request to the backend and returns its reply as a JSON object. GET puts the pairs in
 * the query string, POST sends them as a form body. Any failure (no connection, an error page, a
 * reply that is not JSON) gives null, which the callers treat as a failed request.
 */
public class JsonHandler {

    String TAG = "JsonHandler";

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            if (method.equals("GET")) {
                // Joins with & when the URL already has a query: "a?x=1" plus y=2 gives
                // "a?x=1&y=2".
                if (query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
                conn = (HttpURLConnection) new URL(url).openConnection();
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            // Waits at most 15 s to connect and 30 s between reads; a timeout ends as null like
            // any other failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only the POST branch sets doOutput. The body must be written before the reply is
            // read.
            if (conn.getDoOutput()) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws here on an HTTP error status, so error pages also give
            // null.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // The reply must be a single JSON object; an array or an HTML page throws and gives
            // null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "makeHttpRequest: " + url + " failed::" + e.toString());
            return null;
        } finally {
            // Runs on both the success and the failure path, after the return value has been
            // built.
            if (conn != null) conn.disconnect();
        }
    }
}
