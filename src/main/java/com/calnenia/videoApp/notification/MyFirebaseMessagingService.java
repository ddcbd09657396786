/*
 * Turns Firebase Cloud Messaging data messages into system notifications for a logged-in user.
 * onMessageReceived reads the data map into a Video and, when a "heading" key exists, into a
 * NotificationContent, then picks the content, video or download builder. Each builder draws a
 * random id and wraps a tap Intent for its target screen in a PendingIntent. It then fetches
 * images synchronously through loadBitmap, makes sure the shared channel exists on Android O and
 * later, and posts the notification. Refreshed tokens are stored in AppPreferences.
 */
package com.calnenia.videoApp.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.views.MainCategoryActivity;
import com.calnenia.videoApp.views.NotificationDetailsActivityDownloads;
import com.calnenia.videoApp.views.NotificationDetailsActivityVideo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Downloads and decodes an image, returning null for an invalid URL, a failed connection or an
     * undecodable body. Every exception is logged and swallowed, so callers only need a null
     * check. Callers pass "" + value, so a missing URL arrives as the text "null", which is not a
     * valid URL and skips the fetch.
     */
    public static Bitmap loadBitmap(String url) {
        try {
            if (URLUtil.isValidUrl(url)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream in = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(in);
                    }
                } finally {
                    // Disconnect runs after try-with-resources has closed the stream, including
                    // when decoding throws.
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            MyLog.printException(e);
        }
        return null;
    }

    /**
     * Posts a notification that opens the download details screen with the Download passed as an
     * extra. The thumbnail serves as both the large icon and the expanded picture; without it, the
     * expanded view is a BigTextStyle with no extra text.
     */
    public static void showDownloadNotification(Context context, Download download) {

        Random r = new Random();
        int min = 1000, max = 9999;
        // nextInt(8999) yields 0 to 8998, so ids fall in 1000 to 9998. The same number is the
        // PendingIntent request code, so notifications with different ids get distinct
        // PendingIntents instead of sharing one set of extras.
        int notificationId = r.nextInt(max - min) + min;
        Intent intent = new Intent(context, NotificationDetailsActivityDownloads.class);
        intent.putExtra("KEY_NOTIFICATION_DOWNLOAD", download);
        // CLEAR_TOP brings an existing instance of the target activity forward by closing the
        // activities above it. NEW_TASK is needed because this may start from a non-activity
        // context such as the messaging service.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        // Every notification goes to the app's one channel, so channels don't pile up.
        String channelId = context.getString(R.string.default_notification_channel_id);
        // On Android O and later the channel's settings govern sound, so this builder sound
        // matters only on older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmapImg = loadBitmap("" + download.getThumbnailUrl());
        Bitmap bitmapLogo = loadBitmap("" + download.getThumbnailUrl());
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setLargeIcon(bitmapLogo)
                        .setContentTitle("" + download.getTitle())
                        .setContentText("" + download.getDescription())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // The large icon is set unconditionally, so a failed fetch leaves it null and the
        // notification shows without one.
        if (bitmapImg != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmapImg));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on. Creating one with an existing id does not
        // duplicate it and only updates its name, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // getSystemService may return null, in which case nothing is posted.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Posts a notification that opens MainCategoryActivity with KEY_NOTIFICATION_HOME set; a null
     * argument posts nothing.
     */
    public static void showContentNotification(Context context, NotificationContent notificationContent) {
        if (notificationContent == null) {
            return;
        }
        Random r = new Random();
        int min = 1000, max = 9999;
        int notificationId = r.nextInt(max - min) + min;
        // Unlike the other two builders, this opens the home screen and carries only a boolean
        // flag, not the content object.
        Intent intent = new Intent(context, MainCategoryActivity.class);
        intent.putExtra("KEY_NOTIFICATION_HOME", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmapImg = loadBitmap("" + notificationContent.getLargeImgUrl());
        Bitmap bitmapLogo = loadBitmap("" + notificationContent.getSmallImgUrl());
        // The description is passed without the "" + prefix, so a null description stays null,
        // while fields never set keep NotificationContent's empty defaults.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle("" + notificationContent.getHeading())
                        .setContentText(notificationContent.getDescription())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Layout depends on the available images. A large image gives an expanded picture, and
        // bigLargeIcon(null) hides the large icon while expanded. Otherwise the small image
        // becomes the large icon beside wrapped text, and with neither only the wrapped
        // description shows.
        if (bitmapImg != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmapImg).bigLargeIcon((Bitmap) null));
        } else if (bitmapLogo != null) {
            notificationBuilder.setLargeIcon(bitmapLogo);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notificationContent.getDescription()));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notificationContent.getDescription()));
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Built the same way as the download notification, but it opens the video details screen with
     * the Video as KEY_NOTIFICATION_VIDEO.
     */
    public static void showVideoNotification(Context context, Video video) {

        Random r = new Random();
        int min = 1000, max = 9999;
        int notificationId = r.nextInt(max - min) + min;
        Intent intent = new Intent(context, NotificationDetailsActivityVideo.class);
        intent.putExtra("KEY_NOTIFICATION_VIDEO", video);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmapImg = loadBitmap("" + video.getThumbnailUrl());
        Bitmap bitmapLogo = loadBitmap("" + video.getThumbnailUrl());
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setLargeIcon(bitmapLogo)
                        .setContentTitle("" + video.getTitle())
                        .setContentText("" + video.getDescription())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (bitmapImg != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmapImg));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Messages are handled only while AppPreferences has a user, and only when they carry a data
     * payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MyLog.debug("From: " + remoteMessage.getFrom(), MyFirebaseMessagingService.class);
        // Nothing is shown while no user is logged in. Any exception while building or posting is
        // printed and dropped, so one bad message ends only its own handling.
        if (AppPreferences.getInstance(this).getUserLogin() != null) {
            try {
                // Messages with an empty data map are ignored here.
                if (remoteMessage.getData().size() > 0) {
                    Map<String, String> data = remoteMessage.getData();
                    MyLog.error("Notification DATA : " + data.toString(), MyFirebaseMessagingService.class);
                    // Collects every known key into a Video first; keys absent from the map leave
                    // those Video fields untouched by this code.
                    Video video = new Video();
                    if (data.containsKey("thumbnailUrl")) {
                        video.setThumbnailUrl(data.get("thumbnailUrl"));
                    }
                    if (data.containsKey("title")) {
                        video.setTitle(data.get("title"));
                    }
                    if (data.containsKey("heading")) {
                        video.setHeading(data.get("heading"));
                    }
                    if (data.containsKey("description")) {
                        video.setDescription(data.get("description"));
                    }
                    if (data.containsKey("videoId")) {
                        video.setVideoId(data.get("videoId"));
                    }
                    if (data.containsKey("sectionId")) {
                        video.setSectionId(data.get("sectionId"));
                    }
                    if (data.containsKey("classId")) {
                        video.setClassId(data.get("classId"));
                    }
                    if (data.containsKey("courseId")) {
                        video.setCourseId(data.get("courseId"));
                    }

                    // A NotificationContent exists only when "heading" is present, and description
                    // and image URLs are copied only into that object.
                    NotificationContent notificationContent = null;

                    if (data.containsKey("heading")) {
                        notificationContent = new NotificationContent();
                        notificationContent.setHeading(data.get("heading"));
                    }

                    if (data.containsKey("description") && notificationContent != null) {
                        notificationContent.setDescription(data.get("description"));
                    }

                    if (data.containsKey("smallImgUrl") && notificationContent != null) {
                        notificationContent.setSmallImgUrl(data.get("smallImgUrl"));
                    }

                    if (data.containsKey("largeImgUrl") && notificationContent != null) {
                        notificationContent.setLargeImgUrl(data.get("largeImgUrl"));
                    }

                    // A heading always wins, then a non-empty videoId, else a download. For
                    // example, {title: "A", videoId: "42"} has no heading but has a videoId, so it
                    // becomes a video notification; adding heading: "H" would turn it into a
                    // content notification instead.
                    if (notificationContent != null) {
                        showContentNotification(this, notificationContent);
                    } else if (video.getVideoId() != null && video.getVideoId().length() > 0) {
                        showVideoNotification(this, video);
                    } else {
                        // The download notification reuses fields already parsed into the Video,
                        // adding downloadId only if the message sent one.
                        Download download = new Download();
                        download.setThumbnailUrl(video.getThumbnailUrl());
                        download.setTitle(video.getTitle());
                        download.setHeading(video.getHeading());
                        download.setDescription(video.getDescription());
                        download.setCourseId(video.getCourseId());
                        download.setSectionId(video.getSectionId());
                        download.setClassId(video.getClassId());
                        if (data.containsKey("downloadId")) {
                            download.setDownloadId(data.get("downloadId"));
                        }
                        showDownloadNotification(this, download);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed FCM token replaces the one stored in AppPreferences.
        AppPreferences.getInstance(this).saveFirebaseToken(token);
    }
}
