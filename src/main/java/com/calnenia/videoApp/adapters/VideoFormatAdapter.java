/*
 * Lists the choices for a video, one ExtractedFile per row, in one of two modes fixed at
 * construction. In resolution mode a row shows the format height with "p", so 720 becomes "720p".
 * In speed mode it shows text derived from the format's ext string. A tap hands the file at that
 * row's position to OnFormatClickListener.
 */
package com.calnenia.videoApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.onlinehindiclass.R;
import com.calnenia.videoApp.extractor.ExtractedFile;

import java.util.List;

public class VideoFormatAdapter extends RecyclerView.Adapter<VideoFormatAdapter.VideoFormatViewHolder> {
    /**
     * True for the resolution list and false for the speed list; the choice applies to every row.
     */
    private boolean showResolution;
    private List<ExtractedFile> files;
    private OnFormatClickListener listener;

    public VideoFormatAdapter(boolean showResolution, Context context, List<ExtractedFile> files,
                              OnFormatClickListener listener) {
        this.showResolution = showResolution;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoFormatViewHolder holder, final int position) {
        final ExtractedFile currentFile = files.get(position);

        if (showResolution) {
            holder.formatText.setText(currentFile.getFormat().getHeight() + "p");
        } else {
            // Playback speeds are stored like "1.5f" and shown as "1.5x"
            String speed = currentFile.getFormat().getExt();
            // The match ignores case, so "1.0F" also shows "Normal". replace swaps every lowercase
            // "f", so "0.5f" becomes "0.5x".
            if (speed.equalsIgnoreCase("1.0f")) {
                speed = "Normal";
            } else {
                speed = speed.replace("f", "x");
            }
            holder.formatText.setText(speed + "");
        }
        // The file is read from the list again at tap time, using the position captured when the
        // row was bound.
        holder.rootView.setOnClickListener(v -> listener.onFormatSelected(files.get(position)));
    }

    @Override
    @NonNull
    public VideoFormatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_video_formats, parent, false);
        return new VideoFormatViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public interface OnFormatClickListener {
        void onFormatSelected(ExtractedFile extractedFile);
    }

    class VideoFormatViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private TextView formatText;

        private VideoFormatViewHolder(View view) {
            super(view);
            this.rootView = view;
            formatText = view.findViewById(R.id.format_tv);
        }
    }
}
