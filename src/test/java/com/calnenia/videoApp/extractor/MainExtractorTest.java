/*
 * Runs MainExtractor against watch pages and checks the streams it reports. One page is served by
 * an HttpServer inside the test; the others come through AppConstants.WATCH_URL. extract starts an
 * anonymous subclass whose onExtractionComplete stores the files and metadata in this test's
 * fields, then idles the looper until the done flag is set, so the results can be asserted in
 * line. keys prints the SparseArray's keys, which are in ascending order.
 */
package com.calnenia.videoApp.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.utills.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MainExtractorTest extends AppTest {
    private SparseArray<ExtractedFile> files;
    private VideoMeta meta;
    private boolean done;

    @Test
    public void muxedStreamsAloneOrWithAdaptiveOnes() throws IOException {
        // A page the test serves: one muxed stream, a video-only and an audio-only adaptive stream
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] html = ("<html><script>var ytInitialPlayerResponse = {\"videoDetails\":{\"videoId\":\"own1\",\"title\":\"Own\"},"
                + "\"streamingData\":{\"formats\":[{\"itag\":18,\"mimeType\":\"video/mp4; codecs=\\\"avc1.42001E, mp4a.40.2\\\"\","
                + "\"height\":360,\"url\":\"http://media/18\"}],\"adaptiveFormats\":[{\"itag\":136,\"mimeType\":"
                + "\"video/webm; codecs=\\\"vp9\\\"\",\"height\":720,\"url\":\"http://media/136\"},{\"itag\":140,\"mimeType\":"
                + "\"audio/mp4; codecs=\\\"mp4a.40.2\\\"\",\"bitrate\":96000,\"url\":\"http://media/140\"}]}};</script></html>")
                .getBytes(StandardCharsets.UTF_8);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/watch?v=own1";
        try {
            // Without adaptive streams only the muxed itag 18 is reported, and the page's title
            // still reaches the metadata.
            assertEquals("[18]", keys(extract(url, false, false)));
            assertEquals("Own", meta.getTitle());

            extract(url, true, false);
            assertEquals("[18, 136, 140]", keys(files));
            // The page gives itag 18 no bitrate, yet its audio bitrate reads as 128, so that value
            // does not come from the page.
            assertFormat(files.get(18), "http://media/18", "mp4", 360, 128);
            // The extension comes from the mimeType ("video/webm" gives "webm"), and a video-only
            // stream has an audio bitrate of -1.
            assertFormat(files.get(136), "http://media/136", "webm", 720, -1);
            // A bitrate of 96000 reads as 96, and a height that the page leaves out reads as -1.
            assertFormat(files.get(140), "http://media/140", "mp4", -1, 96);
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void liveVideoGivesItsHlsManifestOnlyWhenAsked() {
        String url = AppConstants.WATCH_URL + "hBasicsLive";
        // A live page asked for HLS gives a single entry under key 0 that holds its manifest URL.
        extract(url, true, true);
        assertEquals("[0]", keys(files));
        ExtractedFile live = files.get(0);
        assertTrue(live.getFormat().isHlsContent());
        assertEquals(server.getBaseUrl() + "/files/live.m3u8?v=hBasicsLive", live.getUrl());
        // Playable on its own: it has a height and audio
        assertTrue(live.getFormat().getHeight() > 0 && live.getFormat().getAudioBitrate() > 0);

        // The same live page gives null when HLS is not asked for.
        assertNull(extract(url, true, false));
    }

    @Test
    public void pageWithoutStreamsOrUnreadableGivesNull() {
        // This page has metadata but no streams: the files are null while the title is still
        // reported.
        assertNull(extract(AppConstants.WATCH_URL + "hBasicsL03z", true, true));
        assertEquals("Lesson 3: Colours", meta.getTitle());
        assertNull(extract(AppConstants.WATCH_URL + "noSuchVideo", true, true));
    }

    private SparseArray<ExtractedFile> extract(String url, boolean adaptive, boolean hls) {
        // The flag is reset on each call because one test runs several extractions through the
        // same fields.
        done = false;
        new MainExtractor(app) {
            @Override
            protected void onExtractionComplete(SparseArray<ExtractedFile> extractedFiles, VideoMeta videoMeta) {
                files = extractedFiles;
                meta = videoMeta;
                done = true;
            }
        }.extract(url, adaptive, hls);
        idleUntil(() -> done);
        return files;
    }

    private static String keys(SparseArray<ExtractedFile> files) {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            keys.append(i > 0 ? ", " : "").append(files.keyAt(i));
        }
        return "[" + keys + "]";
    }

    private static void assertFormat(ExtractedFile file, String url, String ext, int height, int audioBitrate) {
        assertEquals(url, file.getUrl());
        assertEquals(ext, file.getFormat().getExt());
        assertEquals(height, file.getFormat().getHeight());
        assertEquals(audioBitrate, file.getFormat().getAudioBitrate());
    }
}
