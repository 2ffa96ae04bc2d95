/*
 * Tests DownloadQueue and UpdateManager's splash download against the test server. run starts a
 * queue with a callback that records only the final success or failure, ignoring progress, and
 * waits until one of them has arrived. The first test checks that queued files are written at the
 * requested sizes, and that a failing first file ends the queue before the next file. The second
 * test checks that a splash URL is fetched once, fetched again only when the URL changes, and that
 * the old image is then deleted.
 */
package com.welsalin.jbp.task;

import android.content.Context;

import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    private static List<String> run(DownloadQueue queue) throws Exception {
        final List<String> got = new ArrayList<>();
        queue.start(new DownloadQueue.DownloadCallback() {
            public void onSuccess() {
                got.add("success");
            }

            public void onFailure() {
                got.add("failure");
            }

            public void onProgress(int percent) {
            }
        });
        Backend.await(() -> got.contains("success") || got.contains("failure"));
        return got;
    }

    @Test
    public void queueFetchesEachFileInTurnAndStopsAtAFailure() throws Exception {
        StubServer server = Backend.server();
        File dir = MainApplication.getContext().getCacheDir();
        DownloadQueue queue = new DownloadQueue();
        queue.enqueue(server.baseUrl() + "/files/one.bin?size=1000", new File(dir, "one.bin").getPath());
        queue.enqueue(server.baseUrl() + "/files/two.bin?size=2000", new File(dir, "two.bin").getPath());
        // The result list is compared as a string, so any second callback, such as a success after
        // a failure, would show up as an extra entry.
        assertEquals("[success]", run(queue).toString());
        assertEquals(1000, new File(dir, "one.bin").length());
        assertEquals(2000, new File(dir, "two.bin").length());

        DownloadQueue failing = new DownloadQueue();
        failing.enqueue(server.baseUrl() + "/files/missing/x.bin", new File(dir, "x.bin").getPath());
        failing.enqueue(server.baseUrl() + "/files/three.bin", new File(dir, "three.bin").getPath());
        assertEquals("[failure]", run(failing).toString());
        // The queue stopped at the missing first file, so the second file was never fetched or
        // created.
        assertFalse(new File(dir, "three.bin").exists());
    }

    @Test
    public void splashImageIsDownloadedOncePerUrl() throws Exception {
        StubServer server = Backend.server();
        Context context = MainApplication.getContext();
        UpdateManager updates = UpdateManager.getInstance();
        String first = server.baseUrl() + "/files/splash1.png";

        updates.checkUpdate(first);
        Backend.await(() -> first.equals(PrefsStore.getSplashUrl(context)));
        File image = new File(PrefsStore.getSplashPath(context));
        assertTrue(image.length() > 0);

        // The server's download count is taken before the repeat, to show that an unchanged URL
        // causes no fetch. Waiting for downloading to turn false also covers a check that returns
        // at once.
        int downloads = server.files().downloadCount();
        updates.checkUpdate(first);
        Backend.await(() -> !updates.downloading);
        assertEquals(downloads, server.files().downloadCount());

        String second = server.baseUrl() + "/files/splash2.png";
        updates.checkUpdate(second);
        Backend.await(() -> second.equals(PrefsStore.getSplashUrl(context)));
        // The change of URL deleted the first image, and the path saved now points to the newly
        // downloaded file.
        assertFalse(image.exists());
        assertTrue(new File(PrefsStore.getSplashPath(context)).exists());
    }
}
