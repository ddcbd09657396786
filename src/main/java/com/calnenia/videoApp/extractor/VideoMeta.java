package com.calnenia.videoApp.extractor;

/**
 * What the watch page tells about the video itself.
 */
public class VideoMeta {

    private String videoId;
    private String title;

    public VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }
}
