/*
 * Describes one playable stream: its video and audio URLs, a quality label and number, and isMuxed
 * and isLive flags, parceled between Android components. The only declared constructor reads from
 * a Parcel, and there are no setters, so other code reads these values only through the getters.
 */
package com.calnenia.videoApp.pojos.details_pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoStreams implements Parcelable {
    private boolean isMuxed;
    private boolean isLive;
    private String videoUrl;
    private String audioUrl;
    private String videoQualityLabel;
    private int videoQuality;

    /**
     * Reads two flag bytes, three strings and the int in the same order writeToParcel writes them;
     * changing one side alone misreads every later field.
     */
    protected VideoStreams(Parcel in) {
        isMuxed = in.readByte() != 0;
        isLive = in.readByte() != 0;
        videoUrl = in.readString();
        audioUrl = in.readString();
        videoQualityLabel = in.readString();
        videoQuality = in.readInt();
    }

    public static final Creator<VideoStreams> CREATOR = new Creator<VideoStreams>() {
        @Override
        public VideoStreams createFromParcel(Parcel in) {
            return new VideoStreams(in);
        }

        @Override
        public VideoStreams[] newArray(int size) {
            return new VideoStreams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is one byte, 1 or 0, and reads back as true when nonzero.
        dest.writeByte((byte) (isMuxed ? 1 : 0));
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(videoUrl);
        dest.writeString(audioUrl);
        dest.writeString(videoQualityLabel);
        dest.writeInt(videoQuality);
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public String getVideoQualityLabel() {
        return videoQualityLabel;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isMuxed() {
        return isMuxed;
    }
}
