/*
 * Runs Downloader against the stub server's file endpoints: a sized file, the same file sent
 * chunked with no length, a large file cancelled at once, and a path that does not exist. Events
 * keeps the start and end events in order and every percent separately. The download helper starts
 * a run, optionally cancels it straight away, then waits through Backend.await until an end event
 * arrives.
 */
package com.welsalin.jbp.net;

import com.qmsw.stub.StubServer;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /** Records the events of one run; progress only as its last value. */
    static class Events implements DownloadListener {
        final List<String> got = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        /**
         * volatile, so the polling wait sees the flag set by whichever thread delivers the end
         * event.
         */
        volatile boolean ended;

        public void onStart() {
            got.add("start");
        }

        public void onProgress(int percent) {
            progress.add(percent);
        }

        public void onSuccess() {
            end("success");
        }

        public void onFailure() {
            end("failure");
        }

        public void onCancel() {
            end("cancel");
        }

        private void end(String event) {
            got.add(event);
            ended = true;
        }
    }

    private Events download(String url, File file, boolean cancel) throws Exception {
        Events events = new Events();
        Downloader downloader = new Downloader(url, file);
        downloader.download(events);
        if (cancel) {
            // Cancelled straight after download is called, before a 4,000,000-byte body can
            // finish.
            downloader.cancel();
        }
        Backend.await(() -> events.ended);
        return events;
    }

    @Test
    public void downloadsWithProgressCancelsAndFails() throws Exception {
        StubServer server = Backend.server();
        File dir = MainApplication.getContext().getCacheDir();

        File apk = new File(dir, "game.apk");
        Events events = download(server.baseUrl() + "/files/game.apk?size=100000", apk, false);
        assertEquals("[start, success]", events.got.toString());
        assertEquals(100000, apk.length());
        // The last percent must be 100 and each must be strictly above the one before, so no
        // percent is reported twice.
        assertEquals(100, (int) events.progress.get(events.progress.size() - 1));
        for (int i = 1; i < events.progress.size(); i++) {
            assertTrue(events.progress.get(i) > events.progress.get(i - 1));
        }

        // With no length from the server, no percent can be told.
        Events unsized = download(server.baseUrl() + "/files/game.apk?size=100000&chunked=1", apk, false);
        assertEquals("[start, success]", unsized.got.toString());
        assertEquals(100000, apk.length());
        // A chunked body still arrives whole (100000 bytes) but reports no percent at all.
        assertEquals("[]", unsized.progress.toString());

        File big = new File(dir, "big.apk");
        assertEquals("[start, cancel]", download(server.baseUrl() + "/files/big.apk?size=4000000", big, true).got.toString());
        // The cancelled run leaves a partial file shorter than the full size.
        assertTrue(big.length() < 4000000);

        // A path the server does not serve ends in failure after start.
        assertEquals("[start, failure]", download(server.baseUrl() + "/files/missing/a.apk", new File(dir, "a.apk"), false).got.toString());
    }
}
