/*
 * Plain holder for the heading, description and image URLs of a push notification, filled from a
 * data message and read by showContentNotification. Every field starts as an empty string, so a
 * field never set reads as "" rather than null, though the setters accept null.
 */
package com.calnenia.videoApp.notification;

public class NotificationContent {
    private String heading = "";
    private String description = "";
    private String smallImgUrl = "";
    private String largeImgUrl = "";

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }

    public String getLargeImgUrl() {
        return largeImgUrl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setLargeImgUrl(String largeImgUrl) {
        this.largeImgUrl = largeImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }
}
