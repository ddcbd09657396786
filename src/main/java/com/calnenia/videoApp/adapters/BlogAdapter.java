/*
 * Shows a list of Blog objects in a RecyclerView, one row per blog with its modified time,
 * content, name and thumbnail. RecyclerView calls onCreateViewHolder to inflate a row and cache
 * its views in a BlogViewHolder, then calls onBindViewHolder to fill that holder from the blog at
 * the row's position. The adapter keeps the caller's list by reference and does not copy it.
 */
package com.calnenia.videoApp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.Blog;

import java.util.List;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.BlogViewHolder> {

    private List<Blog> blogs;
    private Context context;

    public BlogAdapter(Context context, List<Blog> blogs, BlogListener listener) {
        this.blogs = blogs;
        this.context = context;
    }

    /**
     * Returns the same list the adapter reads from, so edits made through it change what
     * getItemCount and binding see.
     */
    public List<Blog> getBlogs() {
        return blogs;
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    @NonNull
    @Override
    public BlogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, which adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_blog, viewGroup, false);
        return new BlogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BlogViewHolder viewHolder, final int i) {
        final Blog blog = blogs.get(i);
        // Concatenating with an empty string turns each field into text and shows a null field as
        // "null" instead of throwing.
        viewHolder.timeText.setText("" + blog.modifiedAt);
        viewHolder.descriptionText.setText("" + blog.content);
        viewHolder.nameText.setText("" + blog.name);
        // The app logo is both the placeholder and the error image, so a reused row shows it, not
        // the previous blog's picture, until this load finishes.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load("" + blog.thumbnailUrl)
                .apply(new RequestOptions().placeholder(R.drawable.app_logo).error(R.drawable.app_logo));
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(viewHolder.thumbImage);

    }

    public interface BlogListener {

    }

    /**
     * Looks up the row's views once at creation so that each bind uses direct references instead
     * of searching the layout.
     */
    class BlogViewHolder extends RecyclerView.ViewHolder {
        View root;
        AppCompatTextView timeText;
        AppCompatTextView nameText;
        AppCompatTextView descriptionText;
        ImageView thumbImage;

        private BlogViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            timeText = itemView.findViewById(R.id.time);
            nameText = itemView.findViewById(R.id.name);
            thumbImage = itemView.findViewById(R.id.thumb);
            descriptionText = itemView.findViewById(R.id.description);

        }
    }
}
