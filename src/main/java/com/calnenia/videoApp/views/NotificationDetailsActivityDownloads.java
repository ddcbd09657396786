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
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.utills.AppUtils;

/**
 * Shows one PDF note opened from a notification, in the video notification's layout. The note is
 * always shown as unlocked, and the availability badge is hidden.
 */
public class NotificationDetailsActivityDownloads extends AppCompatActivity {
    private CardView mainCardView;
    private ImageView thumbImage;
    private TextView titleText, headingText, descriptionText;
    private ImageView availableIcon, lockIcon;
    Context context = this;
    Download download;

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

        // The note arrives as a Parcelable under "KEY_NOTIFICATION_DOWNLOAD".
        download = getIntent().getParcelableExtra("KEY_NOTIFICATION_DOWNLOAD");

        titleText.setText("" + download.getTitle());
        headingText.setText("" + download.getHeading());
        descriptionText.setText("" + download.getDescription());
        availableIcon.setVisibility(View.GONE);
        lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unlocked_icon));
        // The PDF icon is shown while the thumbnail loads and also when loading fails.
        Glide.with(context)
                .load("" + download.getThumbnailUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.pdf_default)
                        .error(R.drawable.pdf_default)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(thumbImage);

        // downloadPdf asks for storage permission itself, then opens the file or downloads it.
        mainCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.downloadPdf(context, download);
            }
        });

    }
}
