/*
 * Sends one form-based HTTP request through the shared OkHttp client and reports the decrypted
 * response to a ResultCallback. Callers fill the map from getParams, then call post, which puts
 * the fields in a form body, or get, which appends them to the URL's query. send builds the
 * Request and runs the Call on an AsyncTask. doInBackground executes it and decrypts a 200 body,
 * and onPostExecute passes that text or an error code to the callback on the main thread.
 */
package com.welsalin.jbp.net;

import android.os.AsyncTask;

import com.welsalin.jbp.util.CipherUtil;
import com.tallenix.tools.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    private static Logger LOG = Logger.forTag(HttpRequest.class.getSimpleName());

    private String url;
    private Map<String, String> params;

    /**
     * Set by send and read in onPostExecute when the task finishes; a null callback means the
     * result is dropped.
     */
    private ResultCallback<String> callback;

    public HttpRequest(String url) {
        this.url = url;
        initParams();
    }

    private void initParams() {
        params = new HashMap<>();
    }

    /**
     * Callers add fields here before post or get. The map is read only when send builds the
     * request, so later changes do not affect a request already sent.
     */
    public Map<String, String> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public void post(ResultCallback<String> callback) {
        send(callback, true);
    }

    public void get(ResultCallback<String> callback) {
        send(callback, false);
    }

    private void send(ResultCallback<String> callback, boolean isPost) {
        this.callback = callback;
        Request request = buildRequest(isPost);
        Call call = HttpClientHolder.getInstance().getClient().newCall(request);
        HttpTask task = new HttpTask();
        task.execute(call);
    }

    private Request buildRequest(boolean isPost) {
        Request.Builder builder = new Request.Builder();
        if (isPost) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                formBuilder.add(e.getKey(), e.getValue());
            }
            builder.post(formBuilder.build());
            builder.url(url);
        } else {
            // Joins the pairs as key=value with &, in HashMap order. For example, {a=1} turns a
            // base ending in /x into /x?a=1, while a base that already contains ? gets &a=1
            // appended.
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (buf.length() > 0) {
                    buf.append("&");
                }
                buf.append(e.getKey());
                buf.append("=");
                buf.append(e.getValue());
            }
            if (buf.length() > 0) {
                String wholeUrl = url.contains("?") ? url + "&" + buf.toString() : url + "?" + buf.toString();
                builder.url(wholeUrl);
            } else {
                builder.url(url);
            }
        }
        return builder.build();
    }

    class HttpTask extends AsyncTask<Call, Integer, HttpResult> {

        @Override
        protected void onPostExecute(HttpResult result) {
            if (callback == null) {
                return;
            }
            // Only 200 reaches onSuccess, with the decrypted body and an empty message. Other HTTP
            // codes arrive with the reason phrase, and 1003 arrives with the exception message.
            if (result.getCode() == 200) {
                callback.onSuccess(result.getMessage(), "");
            } else {
                callback.onFailure(result.getCode(), result.getMessage());
            }
        }

        @Override
        protected HttpResult doInBackground(Call... params) {
            HttpResult result = new HttpResult();
            try (Response response = params[0].execute()) {
                int code = response.code();
                if (code == 200) {
                    // The body is read as a string and decrypted inside the try, so a read or
                    // decryption failure also ends as code 1003.
                    String body = response.body().string();
                    String decrypted = CipherUtil.decryptUrl(body);
                    result.setCode(200);
                    result.setMessage(decrypted);
                } else {
                    result.setCode(response.code());
                    result.setMessage(response.message());
                }
            } catch (Exception e) {
                result.setCode(1003);
                result.setMessage(e.getMessage());
            }
            return result;
        }
    }

    class HttpResult {
        int code;
        String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
