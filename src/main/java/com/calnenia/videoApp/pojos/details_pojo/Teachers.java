/*
 * Holds one teacher entry with its display fields, an isLive flag, a list of Video items and a
 * list of Download items. It passes between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order, and the two typed lists rely on
 * the CREATOR objects of Video and Download.
 */
package com.calnenia.videoApp.pojos.details_pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Teachers implements Parcelable {
    private String id;
    private String title;
    private String thumbnailUrl;
    private String heading;
    private String description;
    private String publishDate;
    private boolean isLive;
    private String displayOrder;
    /**
     * Elements are written and read through Video.CREATOR, so each Video parcels its own nested
     * objects and stream map.
     */
    private List<Video> liveVideoList;
    private List<Download> assignmentList;

    public Teachers() {
    }

    /**
     * Mirrors writeToParcel field for field; a Parcel stores values without names, so read order
     * is the only link between the two methods.
     */
    protected Teachers(Parcel in) {
        id = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        heading = in.readString();
        description = in.readString();
        publishDate = in.readString();
        // One byte per boolean; any nonzero byte reads back as true.
        isLive = in.readByte() != 0;
        displayOrder = in.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list, so a null
        // list survives the round trip as null rather than as an empty list.
        liveVideoList = in.createTypedArrayList(Video.CREATOR);
        assignmentList = in.createTypedArrayList(Download.CREATOR);
    }

    public static final Creator<Teachers> CREATOR = new Creator<Teachers>() {
        @Override
        public Teachers createFromParcel(Parcel in) {
            return new Teachers(in);
        }

        @Override
        public Teachers[] newArray(int size) {
            return new Teachers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(heading);
        dest.writeString(description);
        dest.writeString(publishDate);
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(displayOrder);
        dest.writeTypedList(liveVideoList);
        // The assignment list is written last and must also be read last, after liveVideoList.
        dest.writeTypedList(assignmentList);
    }

    public List<Download> getAssignmentList() {
        return assignmentList;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getHeading() {
        return heading;
    }

    public String getId() {
        return id;
    }

    public List<Video> getLiveVideoList() {
        return liveVideoList;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setAssignmentList(List<Download> assignmentList) {
        this.assignmentList = assignmentList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setLiveVideoList(List<Video> liveVideoList) {
        this.liveVideoList = liveVideoList;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
