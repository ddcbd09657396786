/*
 * Lists the videos of one course. Each row binds the title, an optional heading and description, a
 * lock icon chosen by availability, an animated live badge and a Glide thumbnail. The context,
 * course and enrolled class are package-private fields. VideoClickListener, created anew on each
 * bind, reads them on a tap and passes them on to the permission and payment callbacks.
 */
package com.calnenia.videoApp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.details_pojo.Video;

import java.util.List;

public class VideoDetailsAdapter extends RecyclerView.Adapter<VideoDetailsAdapter.VideoDetailsViewHolder> {
    private List<Video> videos;
    /**
     * Its admission and enrollment flags choose between the toasts and the payment dialog when a
     * locked video is tapped.
     */
    EnrolledClass enrolledClass;
    Course course;
    Context context;

    public VideoDetailsAdapter(Context context, List<Video> videos, Course course, EnrolledClass enrolledClass) {
        this.videos = videos;
        this.context = context;
        this.course = course;
        this.enrolledClass = enrolledClass;
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoDetailsViewHolder holder, final int position) {
        final Video currentVideo = videos.get(position);
        // Prefixing "" shows a null title as the text "null".
        holder.title.setText("" + currentVideo.getTitle());

        // Null or empty text hides the view, so a recycled holder does not keep the previous row's
        // description.
        if (currentVideo.getDescription() != null && currentVideo.getDescription().length() > 0) {
            holder.description.setText("" + currentVideo.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (currentVideo.getHeading() != null && currentVideo.getHeading().length() > 0) {
            holder.heading.setText("" + currentVideo.getHeading());
            holder.heading.setVisibility(View.VISIBLE);
        } else {
            holder.heading.setVisibility(View.GONE);
        }
        // A new listener on each bind ties the tap to this row's video.
        holder.rootView.setOnClickListener(new VideoClickListener(this, currentVideo));
        holder.availableIcon.setVisibility(View.GONE);

        // Both branches set an icon, so a recycled holder always shows the icon for the current
        // video.
        if (currentVideo.isAvaiable()) {
            holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unlocked_icon));
        } else {
            holder.lockIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.locked_icon));
        }

        // The live badge plays the live_class drawable as a GIF. The online drawable is used as
        // the placeholder and on error.
        if (currentVideo.isLive()) {
            Glide.with(context)
                    .asGif()
                    .load(R.drawable.live_class)
                    .apply(new RequestOptions().placeholder(R.drawable.online)
                            .error(R.drawable.online))
                    .into(holder.availableIcon);
            holder.availableIcon.setVisibility(View.VISIBLE);
        } else {
            holder.availableIcon.setVisibility(View.GONE);
        }

        // A missing url becomes "null". play_icon shows while the image loads and if the load
        // fails.
        String url = "" + currentVideo.getThumbnailUrl();
        RequestBuilder<Drawable> rb = Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.play_icon)
                        .error(R.drawable.play_icon));
        rb.transition(DrawableTransitionOptions.withCrossFade());
        rb.into(holder.thumbnail);

    }

    @Override
    @NonNull
    public VideoDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_video_details, parent, false);
        return new VideoDetailsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoDetailsViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private ImageView thumbnail;
        private TextView heading, title, description;
        private ImageView lockIcon, availableIcon;

        private VideoDetailsViewHolder(View view) {
            super(view);
            this.rootView = view;
            thumbnail = view.findViewById(R.id.video_thumb);
            heading = view.findViewById(R.id.heading);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.video_desc);
            availableIcon = view.findViewById(R.id.available);
            lockIcon = view.findViewById(R.id.lockedUnloked);
            // The thumbnail is made visible here, and binding never hides it.
            thumbnail.setVisibility(View.VISIBLE);
        }
    }
}
