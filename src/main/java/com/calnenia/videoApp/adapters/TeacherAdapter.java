/*
 * Lists teachers in a RecyclerView, each row showing a "By" line from the heading, a title, a
 * thumbnail or round letter avatar, and an animated live marker. For each row, onBindViewHolder
 * picks between a Glide-loaded image and a letter drawable and shows or hides the live marker. It
 * also wires a row tap to the TeacherClickListener with that row's Teachers object.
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
import com.amulyakhare.textdrawable.TextDrawable;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;

import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder> {

    private List<Teachers> teachers;
    private Context context;
    /**
     * Must be non-null, since row taps call it without a check.
     */
    TeacherClickListener listener;

    public TeacherAdapter(Context context, List<Teachers> teachers, TeacherClickListener listener) {
        this.teachers = teachers;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    @NonNull
    @Override
    public TeacherViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_teacher_details, viewGroup, false);
        return new TeacherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull TeacherViewHolder viewHolder, final int i) {
        // Declared final so the click listener below can capture this row's teacher.
        final Teachers teacher = teachers.get(i);
        // The heading is shown after "By ", so a null heading appears as "By null".
        viewHolder.nameText.setText("By "+teacher.getHeading());
        viewHolder.classNameText.setText(""+teacher.getTitle());

        // A non-empty URL loads through Glide. Otherwise a letter avatar built from the title is
        // used, or "NA" when the title is null or blank.
        if(teacher.getThumbnailUrl() != null && !teacher.getThumbnailUrl().isEmpty())
        {
            String url = teacher.getThumbnailUrl();

            // The app logo stands in while the image loads and replaces it if the load fails.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.app_logo).error(R.drawable.app_logo));
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(viewHolder.thumbImage);
        }else
        {
            // A load still pending for the row's earlier teacher must not replace the letter.
            Glide.with(context).clear(viewHolder.thumbImage);
            String name = "NA";
            if (teacher.getTitle() != null && !teacher.getTitle().trim().isEmpty()) {
                name = "" + teacher.getTitle().trim().charAt(0);
            }

            // The round avatar uses the app's black color resource as its background.
            TextDrawable drawable = TextDrawable.builder().buildRound(name, context.getResources().getColor(R.color.black));
            viewHolder.thumbImage.setImageDrawable(drawable);
        }

        // Each bind sets the indicator's visibility in both branches because holders are reused
        // across teachers.
        if (teacher.isLive()) {
            viewHolder.liveImage.setVisibility(View.VISIBLE);
            // The animated live indicator shows the online drawable while it loads and if the load
            // fails.
            Glide.with(context).asGif().load(R.drawable.live_class)
                    .apply(new RequestOptions().placeholder(R.drawable.online)
                            .error(R.drawable.online))
                    .into(viewHolder.liveImage);

        } else {
            viewHolder.liveImage.setVisibility(View.GONE);
        }
        // A new listener on each bind makes a reused holder report the teacher now bound to it.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTeacherClick(teacher);
            }
        });
    }

    public interface TeacherClickListener {
        public void onTeacherClick(Teachers teacher);
    }

    /**
     * Caches the row's views once at creation so each bind uses direct references instead of
     * searching the layout.
     */
    class TeacherViewHolder extends RecyclerView.ViewHolder {
        View root;
        private ImageView thumbImage,liveImage;
        private TextView nameText;
        private TextView classNameText;

        private TeacherViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            thumbImage = itemView.findViewById(R.id.teacher_thumb);
            liveImage = itemView.findViewById(R.id.liveClassImageView);
            nameText = itemView.findViewById(R.id.teacher_name);
            classNameText = itemView.findViewById(R.id.className);
        }
    }
}
