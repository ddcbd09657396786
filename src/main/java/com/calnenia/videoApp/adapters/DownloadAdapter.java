/*
 * Lists a course section's downloadable PDFs and decides what a tap on each one does. Each row
 * shows a title, an optional heading and description, a lock icon and a default PDF image. The
 * course, teacher and enrolled-class objects passed at construction are shared by every row. A tap
 * on an available download stamps course and section ids onto it and hands it to
 * AppUtils.downloadPdf. A tap on a locked one checks the enrolled class's admission and enrollment
 * flags to pick a message or the promo-code and payment flow.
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
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.pojos.payments.Payment;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.PaymentActivity;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    private List<Download> downloads;
    private Context context;
    private Course course;
    private Teachers teacher;
    private EnrolledClass enrolledClass;

    /**
     * course and teacher must be non-null for taps on available downloads, and enrolledClass must
     * be non-null for taps on locked ones, because the click handler reads them without checks.
     */
    public DownloadAdapter(Context context, List<Download> downloads, Course course, Teachers teacher, EnrolledClass enrolledClass) {
        this.downloads = downloads;
        this.context = context;
        this.course = course;
        this.teacher = teacher;
        this.enrolledClass = enrolledClass;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_downloads, viewGroup, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DownloadViewHolder viewHolder, final int i) {
        final Download download = downloads.get(i);
        viewHolder.titleText.setText("" + download.getTitle());

        // A null or empty description or heading is hidden with GONE so it takes no space. The
        // VISIBLE branch is needed too, because a reused row may have hidden the view for an
        // earlier item.
        if (download.getDescription() != null && download.getDescription().length() > 0) {
            viewHolder.descriptionText.setText("" + download.getDescription());
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descriptionText.setVisibility(View.GONE);
        }

        if (download.getHeading() != null && download.getHeading().length() > 0) {
            viewHolder.headingText.setText("" + download.getHeading());
            viewHolder.headingText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headingText.setVisibility(View.GONE);
        }

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Available downloads skip every enrollment check.
                if(download.isAvaiable()) {
                    // The ids are written onto the download object itself just before the download
                    // starts. The section id comes from the teacher's id.
                    download.setCourseId(course.getId());
                    download.setSectionId(teacher.getId());
                    AppUtils.downloadPdf(context, download);
                } else {
                    // Locked-download cases: an admitted student gets the "not active" toast. A
                    // student not admitted whose enrollment has started but not ended gets the
                    // promo-code dialog. One whose enrollment has ended gets the expiry toast. One
                    // with neither flag set gets the start-time toast.
                    if (!enrolledClass.isAdmissionStatus()) {
                        if(enrolledClass.isEnrollStarted() || enrolledClass.isEnrollEnd()){
                            // This is reached only when started or ended is true, so here
                            // enrollment has started and is still open.
                            if (!enrolledClass.isEnrollEnd()) {
                                Payment.showDialogForFillPromoCode(context, course, new Payment.OnCartValidateListener() {
                                    @Override
                                    public void onSuccess(Payment payment) {
                                        // The payment screen opens only after a successful
                                        // promo-code validation. It receives the resulting payment
                                        // together with this adapter's course and enrolled class.
                                        PaymentActivity.start(context, payment, course, enrolledClass);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }else
                            {
                                AppUtils.showLongToast(context, "Enrollment Expired at : "+enrolledClass.getEnrollEndAt());
                            }
                        }else
                        {
                            // Neither started nor ended means enrollment has not opened yet, so
                            // the start time is shown.
                            AppUtils.showLongToast(context, "Enrollment Started at : "+enrolledClass.getEnrollStartedAt());
                        }
                    } else {
                        AppUtils.showShortToast("Download Not Active!", context);
                    }
                }
            }
        });

        // The lock icon follows the same availability flag that the click handler checks.
        if (download.isAvaiable()) {
            viewHolder.lockImage.setImageDrawable(context.getResources().getDrawable(R.drawable.unlocked_icon));
        } else {
            viewHolder.lockImage.setImageDrawable(context.getResources().getDrawable(R.drawable.locked_icon));
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load("")
                .apply(new RequestOptions().placeholder(R.drawable.pdf_default).error(R.drawable.pdf_default));
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(viewHolder.thumbImage);

    }

    /**
     * Caches the row's views once at creation, and root receives the row tap.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleText;
        TextView descriptionText;
        TextView headingText;
        ImageView thumbImage,lockImage;

        private DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            this.root = itemView;
            headingText = itemView.findViewById(R.id.heading);
            titleText = itemView.findViewById(R.id.title);
            descriptionText = itemView.findViewById(R.id.desc);
            thumbImage = itemView.findViewById(R.id.video_thumb);
            lockImage = itemView.findViewById(R.id.lockedUnloked);
        }
    }
}
