package com.welsalin.jbp.task;

import android.text.TextUtils;

import com.welsalin.jbp.net.DownloadListener;
import com.welsalin.jbp.net.Downloader;
import com.tallenix.tools.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a list of downloads one after another and reports to a single DownloadCallback. enqueue
 * adds tasks to both the pending queue and the full list, start stores the callback and begins the
 * chain, and each task's success triggers the next one. Success is reported once, only after the
 * pending queue is empty. Progress is forwarded as it comes, and the first failure is forwarded
 * and ends the chain.
 */
public class DownloadQueue {
    private static Logger logger = Logger.forTag(DownloadQueue.class.getSimpleName());

    /**
     * Tasks not yet started, consumed front first by processNext.
     */
    private LinkedList<DownloadTask> pending = new LinkedList<>();
    /**
     * Every task ever enqueued, kept so cancel can find one that is already running.
     */
    private List<DownloadTask> all = new ArrayList<>();
    private DownloadCallback callback;


    public DownloadQueue() {
    }


    public void enqueue(String url, final String filePath) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.filePath = filePath;
        pending.add(task);
        all.add(task);
    }


    /**
     * Enqueue everything before calling this; with nothing pending, onSuccess is reported at once.
     */
    public void start(DownloadCallback callback) {
        this.callback = callback;
        processNext();
    }


    /**
     * Matches the first task with an equal URL, null-safe through TextUtils.equals; a task that
     * hasn't started yet has no downloader, so nothing is cancelled.
     */
    public void cancel(String url) {
        DownloadTask t = null;
        for (DownloadTask task : all) {
            if (TextUtils.equals(task.url, url)) {
                t = task;
                break;
            }
        }
        if (t != null) {
            if (t.downloader != null) {
                t.downloader.cancel();
            }
        }
    }


    private void processNext() {
        DownloadTask task = pending.poll();
        // An empty queue means every earlier task succeeded, because a failure never reaches this
        // point.
        if (task == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        task.downloader = new Downloader(task.url, new File(task.filePath));
        task.downloader.download(new TaskCallback(task));
    }


    class TaskCallback implements DownloadListener {
        private DownloadTask task;
        public TaskCallback(DownloadTask task) {
            this.task = task;
        }


        /**
         * The next task is not started here, so the remaining pending tasks never run after a
         * failure.
         */
        @Override
        public void onFailure() {
            if (callback != null) {
                callback.onFailure();
            }
        }


        @Override
        public void onSuccess() {
            processNext();
        }


        @Override
        public void onProgress(int percent) {
            if (callback != null) {
                callback.onProgress(percent);
            }
        }


        @Override
        public void onCancel() {
        }

        @Override
        public void onStart() {

        }
    }


    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
        void onProgress(int percent);
    }


    public static class DownloadTask {
        public String url;
        public String filePath;
        public Downloader downloader;
    }
}
