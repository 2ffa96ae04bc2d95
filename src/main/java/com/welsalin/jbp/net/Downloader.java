/*
 * Streams the body of one GET through the shared OkHttp client into a file and reports start,
 * whole-percent progress and an outcome to a DownloadListener. download stores the listener and
 * runs the Call on an AsyncTask. Its doInBackground copies 16 KiB chunks off the main thread,
 * while the other task callbacks run on the main thread. cancel only sets a flag that the copy
 * loop polls. The way the loop ends is folded into a result code, which onPostExecute maps to one
 * listener method.
 */
package com.welsalin.jbp.net;

import android.os.AsyncTask;

import com.tallenix.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {
    private static Logger LOG = Logger.forTag(Downloader.class.getSimpleName());

    private String url;
    private File file;
    /**
     * The copy loop reads this on the background thread after cancel writes it on another thread,
     * so it is volatile. Nothing resets it, so after a cancel any later download on this instance
     * that gets a 200 also reports onCancel.
     */
    private volatile boolean cancelled;

    /**
     * Set by download and read by the task's callbacks; a second download call replaces it for a
     * task still running.
     */
    private DownloadListener listener;

    public Downloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void cancel() {
        cancelled = true;
    }

    public void download(DownloadListener callback) {
        this.listener = callback;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = HttpClientHolder.getInstance().getClient().newCall(request);
        DownloadTask task = new DownloadTask();
        task.execute(call);
    }

    class DownloadTask extends AsyncTask<Call, Integer, DownloadResult> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                listener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            if (listener == null) {
                return;
            }
            // A 200 here means the copy ran to the end, and 1004 means the cancel flag was seen
            // after a 200 response; any other HTTP status, or 1003, goes to onFailure.
            if (result.getCode() == 200) {
                listener.onSuccess();
            } else if (result.getCode() == 1004) {
                listener.onCancel();
            } else {
                listener.onFailure();
            }
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(DownloadResult downloadResult) {
            super.onCancelled(downloadResult);
        }

        @Override
        protected DownloadResult doInBackground(Call... params) {
            DownloadResult result = new DownloadResult();
            try (Response response = params[0].execute()) {
                int code = response.code();
                if (code == 200) {
                    byte[] data = new byte[16 * 1024];
                    int len = -1;
                    // Opened without append, so an existing file is truncated; no file is opened
                    // for a non-200 response.
                    FileOutputStream fos = new FileOutputStream(file);
                    long fileSize = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    long written = 0;
                    int lastProgress = -1;
                    while ((len = is.read(data)) != -1) {
                        fos.write(data, 0, len);
                        written += len;
                        // This is a whole percent of contentLength. For example, 8192 written of
                        // 65536 gives 12. It is published only when that integer changes, so the
                        // listener gets at most one call per percent, and never when the server
                        // gives no length.
                        int progress = (int) ((written * 1.0f / fileSize) * 100);
                        if (fileSize > 0 && lastProgress != progress) {
                            publishProgress(progress);
                            lastProgress = progress;
                        }
                        // Checked after each chunk is written, so a cancel waits for the current
                        // read to return, and the file keeps the bytes copied so far.
                        if (cancelled) {
                            break;
                        }
                    }
                    fos.flush();
                    is.close();
                    fos.close();

                    // Replaces the 200 status so that onPostExecute reports onCancel instead of
                    // onSuccess.
                    if (cancelled) {
                        result.setCode(1004);
                        result.setMessage(response.message());
                    } else {
                        result.setCode(response.code());
                        result.setMessage(response.message());
                    }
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

    class DownloadResult {
        int code;
        String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
