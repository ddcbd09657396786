/*
 * Shows classes a student can attend or buy, each row carrying a name, start date, timing, price
 * with any discount, an access badge, a thumbnail and a live indicator. onBindViewHolder sets each
 * optional view it uses to visible or gone in both branches, so a reused row does not keep an
 * earlier class's layout. A tap on a row hands its EnrolledClass to the
 * EnrolledClassClickListener, which decides what happens next.
 */
package com.calnenia.videoApp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.EnrolledClass;

import java.util.List;

public class EnrolledClassAdapter extends RecyclerView.Adapter<EnrolledClassAdapter.EnrolledClassViewHolder> {

    private List<EnrolledClass> classes;
    private Context context;
    /**
     * It is called on every row tap and must be non-null, because the click handler calls it
     * without a check.
     */
    EnrolledClassClickListener listener;

    public EnrolledClassAdapter(Context context, List<EnrolledClass> classes, EnrolledClassClickListener listener) {
        this.classes = classes;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the list the adapter itself reads from, not a copy, so changes to it affect the rows
     * shown.
     */
    public List<EnrolledClass> getClasses() {
        return classes;
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @NonNull
    @Override
    public EnrolledClassViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_enrolled_class, viewGroup, false);
        return new EnrolledClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EnrolledClassViewHolder viewHolder, final int i) {
        final EnrolledClass enrolledClass = classes.get(i);

        // A null name hides the view, although setText below still runs and stores "null" in the
        // hidden view.
        if (enrolledClass.getName() == null) {
            viewHolder.nameText.setVisibility(View.GONE);
        } else {
            viewHolder.nameText.setVisibility(View.VISIBLE);
        }

        viewHolder.nameText.setText("" + enrolledClass.getName());

        // The start date and timing each show with their label only when non-null and non-empty.
        // Otherwise they collapse with GONE.
        if (enrolledClass.getCourseStartedAt() != null && enrolledClass.getCourseStartedAt().length() > 0) {
            viewHolder.startDateText.setText("Start Date :" + enrolledClass.getCourseStartedAt());
            viewHolder.startDateText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.startDateText.setVisibility(View.GONE);
        }

        // Prices are divided by 100 for display. For example, a course price of 49900 with a
        // discount of 10000 gives (49900 - 10000) / 100 = 399.0, shown as " ₹399.0", while the
        // marked price reads " ₹499.0".
        float fullPrice = (enrolledClass.getCoursePrice() - enrolledClass.getDiscountPrice()) / 100.0f;
        viewHolder.fullPriceText.setText(" ₹" + fullPrice);
        String markedPrice = " ₹" + (enrolledClass.getCoursePrice() / 100.0f);
        viewHolder.markedPriceText.setText(markedPrice);
        // With a discount above zero, both the original price and the discount layout appear. At
        // zero or below, only the computed price is shown.
        if (enrolledClass.getDiscountPrice() > 0) {
            viewHolder.discountLayout.setVisibility(View.VISIBLE);
            viewHolder.markedPriceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.markedPriceText.setVisibility(View.GONE);
            viewHolder.discountLayout.setVisibility(View.GONE);
        }

        // The discount comment also hides when it is null or empty.
        if (enrolledClass.getDiscountComment() != null && enrolledClass.getDiscountComment().length() > 0) {
            viewHolder.discountCommentText.setText("" + enrolledClass.getDiscountComment());
            viewHolder.discountCommentText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.discountCommentText.setVisibility(View.GONE);
        }

        if (enrolledClass.getClassTiming() != null && enrolledClass.getClassTiming().length() > 0) {
            viewHolder.timingText.setText("Timings : " + enrolledClass.getClassTiming());
            viewHolder.timingText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timingText.setVisibility(View.GONE);
        }

        // Order matters here. A free class shows the green "Free" badge even if admission is also
        // set. Otherwise an admitted student sees "Attend" with the enrolled note, and anyone else
        // sees a red "Buy Now".
        if(enrolledClass.isFree()){
            viewHolder.accessCard.setCardBackgroundColor(context.getResources().getColor(R.color.green));
            viewHolder.accessText.setText("Free");
            viewHolder.registrationStatusText.setVisibility(View.INVISIBLE);
            viewHolder.registrationStatusText.setText("");
        }
        else if (enrolledClass.isAdmissionStatus()) {
            viewHolder.accessCard.setCardBackgroundColor(context.getResources().getColor(R.color.green));
            viewHolder.accessText.setText("Attend");
            viewHolder.registrationStatusText.setVisibility(View.VISIBLE);
            viewHolder.registrationStatusText.setText("You are enrolled in this class");
        }else
        {
            viewHolder.accessCard.setCardBackgroundColor(context.getResources().getColor(R.color.red));
            viewHolder.accessText.setText("Buy Now");
            // This branch hides the status text without clearing it, since the view is invisible
            // anyway.
            viewHolder.registrationStatusText.setVisibility(View.INVISIBLE);
        }

        // A null thumbnail URL becomes the text "null". The app logo serves as both the
        // placeholder and the error image.
        String url = "" + enrolledClass.getThumbnailUrl();

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.app_logo).error(R.drawable.app_logo));
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(viewHolder.thumbImage);

        // Only live classes load the animated indicator. Other classes hide it with GONE, which
        // frees its space.
        if (enrolledClass.isLive()) {
            Glide.with(context).asGif().load(R.drawable.live_class) // animated live indicator
                    .apply(new RequestOptions().placeholder(R.drawable.online)
                            .error(R.drawable.online))
                    .into(viewHolder.liveImage);
            viewHolder.liveImage.setVisibility(View.VISIBLE);
        }else
        {
            viewHolder.liveImage.setVisibility(View.GONE);
        }

        // The listener receives the row's EnrolledClass through a final local, so a reused holder
        // reports the class it now shows.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClassClick(enrolledClass);
            }
        });

    }

    public interface EnrolledClassClickListener {
        public void onClassClick(EnrolledClass eClass);
    }

    class EnrolledClassViewHolder extends RecyclerView.ViewHolder {
        View root;
        private ImageView thumbImage,liveImage;
        private TextView nameText;
        private TextView startDateText;
        private TextView endDateText;
        private TextView timingText;
        private TextView fullPriceText;
        private TextView markedPriceText;
        private RelativeLayout discountLayout;
        private TextView discountCommentText;
        private TextView registrationStatusText;
        private TextView accessText;
        private CardView accessCard;

        private EnrolledClassViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;

            thumbImage = itemView.findViewById(R.id.category_thumb);
            nameText = itemView.findViewById(R.id.name);
            startDateText = itemView.findViewById(R.id.start_date);
            endDateText = itemView.findViewById(R.id.end_date);
            timingText = itemView.findViewById(R.id.timing);
            fullPriceText = itemView.findViewById(R.id.completeFee);
            markedPriceText = itemView.findViewById(R.id.markedPrice);
            discountLayout = itemView.findViewById(R.id.discountPriceLayout);
            discountCommentText = itemView.findViewById(R.id.discountComment);
            registrationStatusText = itemView.findViewById(R.id.registrationStatus);
            accessText = itemView.findViewById(R.id.classAccessText);
            accessCard = itemView.findViewById(R.id.cardClassAccess);
            liveImage = itemView.findViewById(R.id.isLive);
        }
    }
}
