/*
 * Holds the properties of one media stream: its itag, container extension, height, video and audio
 * codec, audio bitrate, and whether it is an adaptive or an HLS stream. The constructor sets
 * everything except the audio bitrate and the HLS flag, which the extractor sets afterwards
 * through setters. Getters expose only the extension, height, audio bitrate and HLS flag, and
 * toString prints every field.
 */
package com.calnenia.videoApp.extractor;

/**
 * One stream's format. A height of -1 marks an audio-only stream and an audio bitrate (kbps) of -1
 * a video-only stream; a stream with both is playable on its own.
 */
public class Format {

    public enum VCodec {H264, VP9, OTHER, NONE}

    public enum ACodec {AAC, OPUS, OTHER, NONE}

    private int itag;
    private String ext;
    private int height;
    private VCodec vCodec;
    private ACodec aCodec;
    /**
     * No constructor takes the bitrate, so a format that never gets a setAudioBitrate call reads
     * as video-only.
     */
    private int audioBitrate = -1;
    private boolean isDashContainer;
    private boolean isHlsContent;

    public Format() {
    }

    public Format(int itag, String ext, int height, VCodec vCodec, ACodec aCodec, boolean isDashContainer) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.vCodec = vCodec;
        this.aCodec = aCodec;
        this.isDashContainer = isDashContainer;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHlsContent() {
        return isHlsContent;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHlsContent(boolean hlsContent) {
        isHlsContent = hlsContent;
    }

    public void setItag(int itag) {
        this.itag = itag;
    }

    @Override
    public String toString() {
        return "Format{itag=" + itag + ", ext='" + ext + "', height=" + height + ", vCodec=" + vCodec + ", aCodec=" + aCodec +
                ", audioBitrate=" + audioBitrate + ", isDashContainer=" + isDashContainer + ", isHlsContent=" + isHlsContent + '}';
    }
}
