/*
 * Runs one HTTP request on a background thread and reports the outcome to a ResultListener on the
 * UI thread. Callers add form parameters and may change the verb, then call execute with a request
 * code. doInBackground puts the parameters in the URL for GET or in a form-encoded body otherwise,
 * and keeps a 200 answer as UTF-8 text in an ApiResult. onPostExecute then picks onSuccess or
 * onFailure from that result, and since the background thread reads the parameters and method,
 * they belong before execute.
 */
package h4;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTask extends AsyncTask<Integer, Void, ApiResult> {

    public interface ResultListener {
        void onSuccess(ApiResult result);

        void onFailure(ApiResult result);
    }

    private final String url;
    private final ResultListener listener;
    /**
     * Used only to encode the query; getEncodedQuery returns null while no parameter has been
     * added, so both request paths test query for null.
     */
    private final Uri.Builder params = new Uri.Builder();
    private String method = "GET";

    public HttpTask(Context context, String url, ResultListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void addParam(String name, String value) {
        params.appendQueryParameter(name, value);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    protected ApiResult doInBackground(Integer... requestCodes) {
        ApiResult result = new ApiResult();
        result.requestCode = requestCodes[0];
        // a GET carries its parameters in the address, other methods in the body
        String query = params.build().getEncodedQuery();
        boolean get = "GET".equals(method);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(get && query != null ? url + "?" + query : url).openConnection();
            connection.setRequestMethod(method);
            if (!get && query != null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only status 200 counts: a 404 leaves response null and sets errorMessage to HTTP
            // 404, which onPostExecute turns into onFailure.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    result.response = body.toString("UTF-8");
                }
            } else {
                result.errorMessage = "HTTP " + status;
            }
        } catch (IOException e) {
            result.errorMessage = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        // Success rests only on response being set, so a 200 with an empty body still reaches
        // onSuccess with an empty string.
        if (result.response != null) {
            listener.onSuccess(result);
        } else {
            listener.onFailure(result);
        }
    }
}
