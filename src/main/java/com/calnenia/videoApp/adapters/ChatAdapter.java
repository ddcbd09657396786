/*
 * Shows chat messages in a RecyclerView, each row holding the sender's name, the message text, a
 * formatted send time and a round letter avatar. Rows are inflated in onCreateViewHolder and
 * filled in onBindViewHolder from the ChatDetails at their position. replaceChats swaps the
 * contents of the list held by the adapter in place and then redraws every row.
 */
package com.calnenia.videoApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.chatting.ChatDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private List<ChatDetails> chats;
    private Context context;

    public ChatAdapter(Context context, List<ChatDetails> chats) {
        this.chats = chats;
        this.context = context;
    }

    /**
     * A zero timestamp counts as no time and yields an empty string. Any other value is read as
     * milliseconds since the epoch and printed as day/month/year, then a 12-hour clock time with
     * an AM/PM marker, in the device's default time zone and locale.
     */
    private String formatDate(long millis) {
        if(millis == 0)
            return "";

        // A new formatter is built on each call, so no formatter instance is shared between binds.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy, hh:mm a");
        Date date = new Date(millis);

        return formatter.format(date);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_chat, viewGroup, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatViewHolder viewHolder, final int i) {
        ChatDetails chat = chats.get(i);
        viewHolder.nameText.setText(""+chat.userName);
        viewHolder.messageText.setText(""+chat.content);
        viewHolder.timeText.setText(""+formatDate(chat.createdAt));
        // The avatar letter is the first character of the trimmed user name, or "NA" when the name
        // is null or blank.
        String name = "NA";
        if (chat.userName != null && !chat.userName.trim().isEmpty()) {
            name = ""+chat.userName.trim().charAt(0);
        }

        // The letter is drawn on a round background in the app's black color resource.
        TextDrawable drawable = TextDrawable.builder().buildRound(name, context.getResources().getColor(R.color.black));
        viewHolder.avatarImage.setImageDrawable(drawable);
    }

    /**
     * Clears and refills the list the adapter holds, which is the one passed to the constructor.
     * Passing that same list as newChats would empty it before the copy and leave no rows.
     */
    public void replaceChats(List<ChatDetails> newChats) {
        chats.clear();
        chats.addAll(newChats);

        // Every row is rebound, because no finer change notification is given.
        notifyDataSetChanged();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        View root;
        private ImageView avatarImage;
        private AppCompatTextView messageText;
        private AppCompatTextView nameText;
        private AppCompatTextView timeText;

        private ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            avatarImage = itemView.findViewById(R.id.thumb);
            messageText = itemView.findViewById(R.id.message);
            nameText = itemView.findViewById(R.id.name);
            timeText = itemView.findViewById(R.id.time);
        }
    }
}
