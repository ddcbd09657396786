/*
 * Shows one teacher's batch: a header with the teacher's title and heading, a tabbed ViewPager for
 * live classes and PDF notes, and, when an enrollment is passed in, either the subscription
 * validity or the price with buy buttons. The factory methods put the Teachers and the optional
 * EnrolledClass into the arguments. onCreateView reads them once, along with the Course saved in
 * AppPreferences, and calls setupViews, which builds the pager before it wires the tabs and
 * buttons. The buy buttons pass the stored course and the enrollment to the promo-code dialog,
 * then to PaymentActivity.
 */
package com.calnenia.videoApp.views.batches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.pojos.payments.Payment;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.MainCategoryActivity;
import com.calnenia.videoApp.views.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseTabsFragment extends Fragment {

    /**
     * Inflated once and then reused, so a later onCreateView returns the same view without binding
     * it again.
     */
    View rootView;
    Teachers teachers;
    EnrolledClass enrolledClass;
    Course course;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * These argument keys have the same values that LiveClassListFragment and DownloadListFragment
     * use, so the same Teachers and EnrolledClass can be passed on under matching keys.
     */
    public static String ENROLLED_KEY = "KEY";
    public static String TEACHER_KEY = "KEY2";

    /**
     * No EnrolledClass is stored here, so getParcelable returns null for ENROLLED_KEY and
     * setupViews skips the whole validity and pricing section.
     */
    public static CourseTabsFragment newInstance(Teachers teachers) {
        Bundle b = new Bundle();
        b.putParcelable(TEACHER_KEY, teachers);
        CourseTabsFragment courseTabsFragment = new CourseTabsFragment();
        courseTabsFragment.setArguments(b);
        return courseTabsFragment;
    }

    public static CourseTabsFragment newInstanceWithEnrollment(Teachers teachers, EnrolledClass enrolledClass) {
        Bundle b = new Bundle();
        b.putParcelable(ENROLLED_KEY, enrolledClass);
        b.putParcelable(TEACHER_KEY, teachers);
        CourseTabsFragment courseTabsFragment = new CourseTabsFragment();
        courseTabsFragment.setArguments(b);
        return courseTabsFragment;
    }


    /**
     * setupViewPager must fill the adapter before setupWithViewPager, because the tabs are built
     * from the adapter's pages and titles at that moment.
     */
    private void setupViews(View v) {
        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on the page whose index matches the selected tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        LinearLayout back = v.findViewById(R.id.backArrow);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The back arrow hands off to the hosting activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        v.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showContactsDialog(getContext(), "+910000000000");
            }
        });
        ((TextView) v.findViewById(R.id.subject_line)).setText("" + teachers.getTitle());
        ((TextView) v.findViewById(R.id.start_date)).setText("By :");
        ((TextView) v.findViewById(R.id.timings)).setText("" + teachers.getHeading());
        v.findViewById(R.id.line).setVisibility(View.GONE);
        // Without an enrollment nothing below runs, and these layouts keep the visibility set in
        // the layout XML.
        if (enrolledClass != null) {
            final LinearLayout buyNowLayout = v.findViewById(R.id.buyNowLayout);
            final LinearLayout validityLayout = v.findViewById(R.id.validityLayout);
            final TextView validityStartDate = v.findViewById(R.id.validityStartDate);
            final TextView validityEndDate = v.findViewById(R.id.validityEndDate);
            final LinearLayout buyNowLayoutBottom = v.findViewById(R.id.buyNowLayoutBottom);
            final TextView markedPrice = v.findViewById(R.id.markedPrice);
            final TextView completeFee = v.findViewById(R.id.completeFee);
            final TextView discountComment = v.findViewById(R.id.discountComment);
            final View discountPriceLayout = v.findViewById(R.id.discountPriceLayout);
            final LinearLayout classTimingsLayout = v.findViewById(R.id.classTimingsLayout);
            final TextView classTimings = v.findViewById(R.id.classTimings);
            final LinearLayout expiredLayout = v.findViewById(R.id.expiredLayout);
            final TextView expiredTv = v.findViewById(R.id.expiredTv);
            // Hidden first, so that only the not-enrolled branch below can show it again.
            expiredLayout.setVisibility(View.GONE);


            // Admission status picks the layout: enrolled users see the validity dates, and
            // everyone else sees the price and the buy buttons.
            boolean enroll = enrolledClass.isAdmissionStatus();
            if (enroll) {
                buyNowLayoutBottom.setVisibility(View.GONE);
                buyNowLayout.setVisibility(View.GONE);
                validityLayout.setVisibility(View.VISIBLE);
                // The timing row shows when enrolledClass has a timing, and shows that timing.
                if (enrolledClass.getClassTiming() != null && enrolledClass.getClassTiming().length() > 0) {
                    classTimingsLayout.setVisibility(View.VISIBLE);
                } else {
                    classTimingsLayout.setVisibility(View.GONE);
                }
                validityStartDate.setText("" + enrolledClass.getSubscriptionStartAt());
                // The leading dash makes the start and end dates read as a range, for example
                // "<start>-<end>".
                validityEndDate.setText("-" + enrolledClass.getSubscriptionEndAt());
                classTimings.setText("" + enrolledClass.getClassTiming());
            } else {
                validityLayout.setVisibility(View.GONE);
                classTimingsLayout.setVisibility(View.GONE);
                buyNowLayout.setVisibility(View.VISIBLE);
                buyNowLayoutBottom.setVisibility(View.VISIBLE);
                // Prices are divided by 100 to get rupees, for example coursePrice 150000 and
                // discountPrice 50000 give (150000 - 50000) / 100f = 1000.0, shown as " ₹1000.0".
                float amount = (enrolledClass.getCoursePrice() - enrolledClass.getDiscountPrice()) / 100f;
                completeFee.setText(" ₹" + amount);
                // The marked price shows only when there is a discount, and it shows the full
                // price, for example 150000 becomes " ₹1500.0  ".
                if (enrolledClass.getDiscountPrice() > 0f) {
                    discountPriceLayout.setVisibility(View.VISIBLE);
                    markedPrice.setText(" ₹" + (enrolledClass.getCoursePrice()) / 100f + "  ");
                } else {
                    discountPriceLayout.setVisibility(View.GONE);
                }
                // The discount comment shows only when it is non-null and non-empty.
                if (enrolledClass.getDiscountComment() != null && enrolledClass.getDiscountComment().length() > 0) {
                    discountComment.setText("" + enrolledClass.getDiscountComment());
                    discountComment.setVisibility(View.VISIBLE);
                } else {
                    discountComment.setVisibility(View.GONE);
                }
                if (enrolledClass.getDiscountComment() != null && enrolledClass.getDiscountComment().length() > 0) {
                    discountComment.setText("" + enrolledClass.getDiscountComment());
                    discountComment.setVisibility(View.VISIBLE);
                } else {
                    discountComment.setVisibility(View.GONE);
                }


                // The click checks the enrollment window. If it is open, the promo-code dialog
                // opens. If it has ended, a toast gives the end time. If it has not started yet, a
                // toast gives the start time.
                buyNowLayoutBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (enrolledClass.isEnrollStarted() && !enrolledClass.isEnrollEnd()) {
                            Payment.showDialogForFillPromoCode(getContext(), course, new Payment.OnCartValidateListener() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onSuccess(Payment payment) {
                                    // Only a validated payment goes on to checkout, together with
                                    // the stored course and this enrollment.
                                    PaymentActivity.start(getContext(), payment, course, enrolledClass);


                                }
                            });
                        } else if (enrolledClass.isEnrollEnd()) {
                            AppUtils.showLongToast(getContext(), "Enrollment Expired at : " + enrolledClass.getEnrollEndAt());
                        } else {
                            AppUtils.showLongToast(getContext(), "Enrollment Started at : " + enrolledClass.getEnrollStartedAt());

                        }

                    }
                });

                // The top buy button uses the same three-way check as the bottom one.
                v.findViewById(R.id.buyNowBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (enrolledClass.isEnrollStarted() && !enrolledClass.isEnrollEnd()) {
                            Payment.showDialogForFillPromoCode(getContext(), course, new Payment.OnCartValidateListener() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onSuccess(Payment payment) {
                                    PaymentActivity.start(getContext(), payment, course, enrolledClass);


                                }
                            });
                        } else if (enrolledClass.isEnrollEnd()) {
                            AppUtils.showLongToast(getContext(), "Enrollment Expired at : " + enrolledClass.getEnrollEndAt());
                        } else {
                            AppUtils.showLongToast(getContext(), "Enrollment Started at : " + enrolledClass.getEnrollStartedAt());

                        }

                    }
                });
                // Sets visibility from the enrollment window. When it is open, both buy layouts
                // show. When it has not started, they still show and the notice gives the start
                // time. When it has ended, they are hidden and the notice gives the expiry time.
                if (enrolledClass.isEnrollStarted() && !enrolledClass.isEnrollEnd()) {
                    buyNowLayoutBottom.setVisibility(View.VISIBLE);
                    buyNowLayout.setVisibility(View.VISIBLE);
                } else if (!enrolledClass.isEnrollStarted() && !enrolledClass.isEnrollEnd()) {
                    buyNowLayoutBottom.setVisibility(View.VISIBLE);
                    buyNowLayout.setVisibility(View.VISIBLE);
                    expiredTv.setText("Enrollment Started at : " + enrolledClass.getEnrollStartedAt());
                    expiredLayout.setVisibility(View.VISIBLE);
                } else if (enrolledClass.isEnrollEnd()) {
                    buyNowLayoutBottom.setVisibility(View.GONE);
                    buyNowLayout.setVisibility(View.GONE);
                    expiredTv.setText("Enrollment Expired at : " + enrolledClass.getEnrollEndAt());
                    expiredLayout.setVisibility(View.VISIBLE);
                }
            }
            // Runs after both branches, so a free class always hides validity, the expiry notice
            // and both buy layouts, whatever was set above.
            if (enrolledClass.isFree()) {
                v.findViewById(R.id.validityLayout).setVisibility(View.GONE);
                v.findViewById(R.id.expiredLayout).setVisibility(View.GONE);
                v.findViewById(R.id.buyNowLayout).setVisibility(View.GONE);
                v.findViewById(R.id.buyNowLayoutBottom).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tab is added only for a non-empty list, live classes first and then PDF notes, so when
     * both lists are empty the pager has no pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the pages nested fragments owned by this fragment.
        MainCategoryActivity.TabPagerAdapter adapter = new MainCategoryActivity.TabPagerAdapter(getChildFragmentManager());
        List<Video> liveData = new ArrayList<>();
        if (teachers != null && teachers.getLiveVideoList() != null) {
            liveData.addAll(teachers.getLiveVideoList());
        }
        if (liveData.size() > 0)
            adapter.addFragment(LiveClassListFragment.newInstance(teachers, enrolledClass), "Live Classes");
        List<Download> downloads = new ArrayList<>();
        if (teachers != null && teachers.getAssignmentList() != null) {
            downloads.addAll(teachers.getAssignmentList());
        }
        if (downloads.size() > 0)
            adapter.addFragment(DownloadListFragment.newInstance(teachers, enrolledClass), "PDF Notes");

        viewPager.setAdapter(adapter);

    }

    /**
     * Fragments are recreated through this public no-argument constructor, so all state has to
     * come through the arguments.
     */
    public CourseTabsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classes_content_list, container, false);
            // With no arguments the view is returned unbound: no header text and no tabs.
            if (getArguments() != null) {
                teachers = getArguments().getParcelable(TEACHER_KEY);
                enrolledClass = getArguments().getParcelable(ENROLLED_KEY);
                // Reads whichever course was saved last, for example the one
                // PurchaseCourseFragment saves before it opens a batch.
                course = AppPreferences.getInstance(getContext()).getCourseDetails();
                setupViews(rootView);
            }
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
