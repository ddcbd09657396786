/*
 * Holds one extracted media result: a Format, the video URL and an optional separate audio URL.
 * Identity (equals and hashCode) rests only on format and url, so two results that differ only in
 * audio URL compare equal and hash alike.
 */
package com.calnenia.videoApp.extractor;

public class ExtractedFile {
    /**
     * Format info
     */
    private Format format;

    /**
     * Video Link
     */
    private String url = "";

    /**
     * Stays null until setAudioUrl is called, because the constructor never sets it.
     */
    private String audioUrl = null;

    /**
     * Constructor
     *
     * @param format Format of video
     * @param url  URL of video
     */
    public ExtractedFile(Format format, String url) {
        super();
        this.format = format;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ExtractedFile.class != o.getClass()) {
            return false;
        }

        ExtractedFile that = (ExtractedFile) o;

        // Null-aware comparison: two null formats or two null urls count as equal.
        return (format != null ? format.equals(that.format) : that.format == null) && (url != null ? url.equals(that.url) : that.url == null);
    }

    public String getAudioUrl() {
        // Empty text and the word "null" in any case both count as absent; for example, after
        // setAudioUrl("NULL") this returns null.
        if (this.audioUrl == null || this.audioUrl.isEmpty() || this.audioUrl.equalsIgnoreCase("null") ) {
            return null;
        }
        return this.audioUrl;
    }

    /**
     * Getter for video file metadata
     *
     * @return Format object
     */
    @Deprecated
    public Format getMeta() {
        return this.format;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Getter for video url
     *
     * @return String representation of a URL
     */
    public String getUrl() {
        return this.url;
    }

    @Override
    public int hashCode() {
        int result = format != null ? format.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Leaves out audioUrl, just as equals and hashCode do.
        return "ExtractedFile{" +
                "format=" + format +
                ", url='" + url + '\'' +
                '}';
    }
}
