/*
 * Shows the user's enrolled classes as a RecyclerView list of cards. The constructor first copies
 * course-detail fields onto each EnrolledClass in the caller's list, so getClasses returns those
 * edited objects. Each bind fills the name, start date and timing from the course detail and loads
 * the thumbnail with Glide. A card tap passes that row's class to OnClassClickListener. The view
 * holder hides the price, discount, registration, access and live views once when it is created,
 * and binding never shows them again.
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

public class PurchasedClassAdapter extends RecyclerView.Adapter<PurchasedClassAdapter.PurchasedClassViewHolder> {
    /**
     * The caller's list, held by reference: the constructor changes its elements in place, and
     * getItemCount reads its current size.
     */
    private List<EnrolledClass> classes;
    private Context context;
    /**
     * Receives each card tap from the lambda set in onBindViewHolder.
     */
    OnClassClickListener listener;

    /**
     * The loop runs once, so classes added to the list later are not filled in. Classes without
     * course detail keep their own values and admission status.
     */
    public PurchasedClassAdapter(Context context, List<EnrolledClass> classes, OnClassClickListener listener) {
        this.classes = classes;
        this.context = context;
        this.listener = listener;
        // Copy the course details onto each enrolled class and mark it as admitted
        for (EnrolledClass cls : classes) {
            if (cls.getCourseDetail() != null) {
                cls.setName(cls.getCourseDetail().getName());
                cls.setEnrollStarted(cls.getCourseDetail().isEnrollStarted());
                cls.setEnrollEnd(cls.getCourseDetail().isEnrollEnd());
                cls.setEnrollStartedAt(cls.getCourseDetail().getEnrollStartedAt());
                cls.setEnrollEndAt(cls.getCourseDetail().getEnrollEndAt());
                cls.setDiscountComment(cls.getCourseDetail().getDiscountComment());
                cls.setDiscountPrice(cls.getCourseDetail().getDiscountPrice());
                cls.setCoursePrice(cls.getCourseDetail().getCoursePrice());
                cls.setSubscriptionStartAt(cls.getCourseDetail().getSubscriptionStartAt());
                cls.setSubscriptionEndAt(cls.getCourseDetail().getSubscriptionEndAt());
                cls.setClassTiming(cls.getCourseDetail().getClassTiming());
                // Appending "" turns a missing value into the text "null", so a null course start
                // date is stored as "null" rather than null.
                cls.setCourseStartedAt(cls.getCourseDetail().getCourseStartedAt() + "");
                cls.setCourseEndAt(cls.getCourseDetail().getCourseEndAt() + "");
                cls.setThumbnailUrl(cls.getCourseDetail().getThumbnailUrl() + "");
                // Only classes that have course detail are marked admitted here.
                cls.setAdmissionStatus(true);
            }
        }
    }

    /**
     * Returns the list instance the adapter holds, including the constructor's edits.
     */
    public List<EnrolledClass> getClasses() {
        return classes;
    }

    @Override
    public void onBindViewHolder(@NonNull final PurchasedClassViewHolder holder, final int position) {
        final EnrolledClass currentClass = classes.get(position);
        // The id is replaced with the course id on every bind, before the click lambda hands this
        // object to the listener.
        currentClass.setId(currentClass.getCourseId());
        // Without course detail, the name, date and timing views are hidden, so a reused holder
        // shows nothing of the row it showed before.
        if (currentClass.getCourseDetail() != null) {

            // A null short name hides the view, but the text below is still set, to "null" in that
            // case.
            if (currentClass.getCourseDetail().getShortName() == null) {
                holder.name.setVisibility(View.GONE);
            } else {
                holder.name.setVisibility(View.VISIBLE);
            }
            holder.name.setText("" + currentClass.getCourseDetail().getShortName());

            // Null and empty dates both hide the view; the text is set only when the view will be
            // shown.
            if (currentClass.getCourseDetail().getCourseStartedAt() != null
                    && currentClass.getCourseDetail().getCourseStartedAt().length() > 0) {
                holder.startDate.setText("Start Date :" + currentClass.getCourseDetail().getCourseStartedAt());
                holder.startDate.setVisibility(View.VISIBLE);
            } else {
                holder.startDate.setVisibility(View.GONE);
            }


            if (currentClass.getCourseDetail().getCourseExpiredAt() != null
                    && currentClass.getCourseDetail().getCourseExpiredAt().length() > 0) {
                holder.endDate.setText("End Date :" + currentClass.getCourseDetail().getCourseExpiredAt());
                holder.endDate.setVisibility(View.VISIBLE);
            } else {
                holder.endDate.setVisibility(View.GONE);
            }

            // The end date is always hidden in this list
            holder.endDate.setVisibility(View.GONE);
            // The same rule as for the start date: null or empty timing hides the view, so a
            // recycled holder drops the previous row's timing.
            if (currentClass.getCourseDetail().getClassTiming() != null
                    && currentClass.getCourseDetail().getClassTiming().length() > 0) {
                holder.timing.setText("Timings : " + currentClass.getCourseDetail().getClassTiming());
                holder.timing.setVisibility(View.VISIBLE);
            } else {
                holder.timing.setVisibility(View.GONE);
            }
        } else {
            holder.name.setVisibility(View.GONE);
            holder.startDate.setVisibility(View.GONE);
            holder.timing.setVisibility(View.GONE);
        }


        // A missing url becomes the string "null". The app_logo drawable shows while the image
        // loads and again if the load fails.
        String url = "" + currentClass.getThumbnailUrl();

        RequestBuilder<Drawable> rb = Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.app_logo)
                        .error(R.drawable.app_logo));
        // The transition is set on the same builder before into, because into starts the load.
        rb.transition(DrawableTransitionOptions.withCrossFade());
        rb.into(holder.thumbnail);

        // The lambda captures this row's object, so a tap reports the class bound here.
        holder.rootView.setOnClickListener(v -> listener.onClassSelected(currentClass));
    }

    @Override
    @NonNull
    public PurchasedClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_purchased_class, parent, false);
        return new PurchasedClassViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    public interface OnClassClickListener {
        void onClassSelected(EnrolledClass currentClass);

    }

    /**
     * All row views are looked up once per holder. The price, discount, registration, access and
     * live fields are used only to hide those views.
     */
    class PurchasedClassViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private ImageView thumbnail;
        private TextView name;
        private TextView startDate;
        private TextView endDate;
        private TextView timing;
        private TextView completeFee;
        private TextView markedPrice;
        private RelativeLayout discountLayout;
        private TextView discountComment;
        private TextView registrationStatus;
        private TextView classAccessText;
        private CardView cardClassAccess;
        private ImageView liveIcon;


        private PurchasedClassViewHolder(View view) {
            super(view);
            this.rootView = view;
            thumbnail = view.findViewById(R.id.category_thumb);
            name = view.findViewById(R.id.name);
            startDate = view.findViewById(R.id.start_date);
            endDate = view.findViewById(R.id.end_date);
            timing = view.findViewById(R.id.timing);
            completeFee = view.findViewById(R.id.completeFee);
            markedPrice = view.findViewById(R.id.markedPrice);
            discountLayout = view.findViewById(R.id.discountPriceLayout);
            discountComment = view.findViewById(R.id.discountComment);
            registrationStatus = view.findViewById(R.id.registrationStatus);
            classAccessText = view.findViewById(R.id.classAccessText);
            cardClassAccess = view.findViewById(R.id.cardClassAccess);
            liveIcon = view.findViewById(R.id.isLive);


            // These views are hidden once per holder. onBindViewHolder never changes them, so they
            // stay hidden for every row the holder shows.
            completeFee.setVisibility(View.GONE);
            markedPrice.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            discountComment.setVisibility(View.GONE);
            registrationStatus.setVisibility(View.GONE);
            classAccessText.setVisibility(View.GONE);
            liveIcon.setVisibility(View.GONE);

        }
    }
}
