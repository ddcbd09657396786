/*
 * Lists phone numbers in a RecyclerView and reports taps on a row's icons to a
 * ContactClickListener. The first number shows only a WhatsApp icon, and every later number shows
 * only a call icon. Taps on those icons arrive as onPrimaryClick and onSecondaryClick, each with
 * that row's number.
 */
package com.calnenia.videoApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onlinehindiclass.R;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private String[] numbers;
    private ContactClickListener listener;

    public ContactAdapter(Context context, String[] numbers, ContactClickListener listener) {
        this.numbers = numbers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return numbers.length;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_contacts, viewGroup, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int i) {

        // Declared final so the click listeners below can capture the number bound to this row.
        final String number = numbers[i];
        viewHolder.numberText.setText("" + number);
        // Both icons get their visibility on every bind because holders are reused. INVISIBLE
        // hides an icon but keeps its space in the layout.
        if(i == 0){
            viewHolder.whatsAppIcon.setVisibility(View.VISIBLE);
            viewHolder.callIcon.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.whatsAppIcon.setVisibility(View.INVISIBLE);
            viewHolder.callIcon.setVisibility(View.VISIBLE);
        }
        // New listeners replace the old ones on each bind, so a reused holder reports the number
        // it now shows and not one from an earlier position.
        viewHolder.whatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrimaryClick(number);
            }
        });

        viewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSecondaryClick(number);
            }
        });
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private ImageView whatsAppIcon,callIcon;

        private ContactViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.contacNumber);
            whatsAppIcon = itemView.findViewById(R.id.whatsApp);
            callIcon = itemView.findViewById(R.id.call);
        }
    }

    /**
     * onPrimaryClick comes from the WhatsApp icon and onSecondaryClick from the call icon. The
     * listener passed to the constructor must be non-null, since taps call it directly.
     */
    public interface ContactClickListener {
        public void onPrimaryClick(String number);
        public void onSecondaryClick(String number);
    }
}
