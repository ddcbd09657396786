package com.calnenia.videoApp.extractor;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.calnenia.videoApp.pojos.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the stream list of a watch page (the player response the page carries) off the main
 * thread and hands it, keyed by itag, to onExtractionComplete on the main thread. The result is
 * null when the page can't be read or carries no streams.
 */
public abstract class MainExtractor {

    private static final String PLAYER_RESPONSE = "var ytInitialPlayerResponse = ";
    // Below every real itag, so a live video's manifest comes first in key order.
    private static final int HLS_ITAG = 0;

    private Context context;

    public MainExtractor(Context context) {
        this.context = context;
    }

    protected abstract void onExtractionComplete(SparseArray<ExtractedFile> extractedFiles, VideoMeta videoMeta);

    /**
     * @param includeAdaptive also take the adaptive formats (video-only and audio-only streams)
     * @param includeHls      also take the HLS manifest of a live video
     */
    public void extract(final String url, final boolean includeAdaptive, final boolean includeHls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<ExtractedFile> files = null;
                VideoMeta meta = null;
                try {
                    JSONObject response = readPlayerResponse(url);
                    JSONObject details = response.optJSONObject("videoDetails");
                    if (details != null) {
                        meta = new VideoMeta(details.optString("videoId"), details.optString("title"));
                    }
                    JSONObject data = response.optJSONObject("streamingData");
                    if (data != null) {
                        files = new SparseArray<>();
                        addStreams(files, data.optJSONArray("formats"), false);
                        if (includeAdaptive) {
                            addStreams(files, data.optJSONArray("adaptiveFormats"), true);
                        }
                        if (includeHls && data.has("hlsManifestUrl")) {
                            // The manifest names its own variants; the label shows the best height
                            // the page lists, or 720 when it lists none.
                            int height = 0;
                            for (int i = 0; i < files.size(); i++) {
                                height = Math.max(height, files.valueAt(i).getFormat().getHeight());
                            }
                            Format format = new Format(HLS_ITAG, "m3u8", height > 0 ? height : 720, null, null, false);
                            format.setAudioBitrate(128);
                            format.setHlsContent(true);
                            files.put(HLS_ITAG, new ExtractedFile(format, data.getString("hlsManifestUrl")));
                        }
                        if (files.size() == 0) {
                            files = null;
                        }
                    }
                } catch (Exception e) {
                    MyLog.printException(e);
                    files = null;
                }
                final SparseArray<ExtractedFile> result = files;
                final VideoMeta videoMeta = meta;
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(result, videoMeta);
                    }
                });
            }
        }).start();
    }

    private JSONObject readPlayerResponse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int start = line.indexOf(PLAYER_RESPONSE);
                if (start >= 0) {
                    // The tokener reads one JSON value and leaves the trailing ";</script>".
                    return (JSONObject) new JSONTokener(line.substring(start + PLAYER_RESPONSE.length())).nextValue();
                }
            }
        } finally {
            connection.disconnect();
        }
        throw new JSONException("No player response in " + url);
    }

    /**
     * A mimeType reads like: video/mp4; codecs="avc1.42001E, mp4a.40.2". A video type lists the
     * video codec first and the audio codec, if any, second; an audio type lists only audio.
     */
    private void addStreams(SparseArray<ExtractedFile> files, JSONArray streams, boolean isDash) throws JSONException {
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            String mimeType = stream.getString("mimeType");
            int slash = mimeType.indexOf('/');
            boolean isAudio = mimeType.startsWith("audio");
            String[] codecs = mimeType.substring(mimeType.indexOf('"') + 1, mimeType.lastIndexOf('"')).split(",\\s*");
            String video = isAudio ? null : codecs[0];
            String audio = isAudio ? codecs[0] : codecs.length > 1 ? codecs[1] : null;

            Format.VCodec vCodec = video == null ? Format.VCodec.NONE : video.startsWith("avc1") ? Format.VCodec.H264
                    : video.startsWith("vp9") || video.startsWith("vp09") ? Format.VCodec.VP9 : Format.VCodec.OTHER;
            Format.ACodec aCodec = audio == null ? Format.ACodec.NONE : audio.startsWith("mp4a") ? Format.ACodec.AAC
                    : audio.startsWith("opus") ? Format.ACodec.OPUS : Format.ACodec.OTHER;

            int itag = stream.getInt("itag");
            Format format = new Format(itag, mimeType.substring(slash + 1, mimeType.indexOf(';')),
                    vCodec == Format.VCodec.NONE ? -1 : stream.optInt("height", -1), vCodec, aCodec, isDash);
            // The page gives one bitrate per stream: an audio-only stream's is its audio bitrate,
            // a muxed stream's audio is taken as 128 kbps.
            if (aCodec != Format.ACodec.NONE) {
                format.setAudioBitrate(vCodec == Format.VCodec.NONE ? stream.optInt("bitrate") / 1000 : 128);
            }
            files.put(itag, new ExtractedFile(format, stream.getString("url")));
        }
    }
}
