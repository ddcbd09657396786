/*
 * Shows one video that arrived through a notification and plays it when the card is tapped.
 * onCreate binds the card views and fills them from the Video in the launching intent. It loads
 * the thumbnail with Glide and sets a card click handler. The handler asks for storage permission
 * first, then checks DeviceSafety, and only then hands the video to AppUtils.openVideo.
 */
package com.calnenia.videoApp.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.utills.PermissionUtils;
import com.calnenia.videoApp.views.security.DeviceSafety;

public class NotificationDetailsActivityVideo extends AppCompatActivity {
    private CardView mainCardView;
    private ImageView thumbImage;
    private TextView titleText, headingText, descriptionText;
    private ImageView availableIcon, lockIcon;
    Context context = this;
    /**
     * Read from the launching intent in onCreate and used later by the click handler, so it is set
     * before the card can be tapped.
     */
    Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_details_activity_video);

        mainCardView = findViewById(R.id.mainView);
        thumbImage = findViewById(R.id.video_thumb);
        titleText = findViewById(R.id.title);
        headingText = findViewById(R.id.heading);
        descriptionText = findViewById(R.id.video_desc);
        availableIcon = findViewById(R.id.available);
        lockIcon = findViewById(R.id.lockedUnloked);

        // The launcher must supply a Video under this exact key, because the lines below call its
        // getters without a null check.
        video = getIntent().getParcelableExtra("KEY_NOTIFICATION_VIDEO");

        titleText.setText("" + video.getTitle());
        headingText.setText("" + video.getHeading());
        descriptionText.setText("" + video.getDescription());
        // The availability badge is hidden and the lock icon always shows the unlocked drawable,
        // so every notification video looks playable.
        availableIcon.setVisibility(View.GONE);
        lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unlocked_icon));
        // The play icon is both the placeholder while loading and the fallback if the URL fails,
        // and the crossfade blends the thumbnail in once it arrives.
        Glide.with(context)
                .load("" + video.getThumbnailUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.play_icon)
                        .error(R.drawable.play_icon)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(thumbImage);

        mainCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestStoragePermission(context, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // Playback is reached only after permission is granted; a blocked device
                        // gets a toast, and finishAndRemoveTask closes this screen and removes its
                        // task.
                        if (DeviceSafety.isPlaybackBlocked(context)) {
                            AppUtils.showShortToast("Enable to play video on your device", context);
                            ((AppCompatActivity) context).finishAndRemoveTask();
                        } else {
                            AppUtils.openVideo(context, video);
                            // User details are refreshed only after the video has been handed off.
                            User.hitUserDetailsApi(context);
                        }
                    }

                    // A denied permission leaves the screen as it is, with no message.
                    @Override
                    public void onPermissionDenied() {

                    }
                });
            }
        });

    }
}
