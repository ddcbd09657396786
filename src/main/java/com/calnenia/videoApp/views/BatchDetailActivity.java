/*
 * Shows one course's detail screen: a header with name, start date and timings, a tab pager of
 * fragments, and, when an enrolled-class record came with the intent, a purchase panel shown or
 * hidden by its admission, enrollment-window and free flags. The course is read from
 * AppPreferences and must have been saved there first; the enrolled class and the from-payment
 * flag are intent extras read in setupViewPager. The buy buttons lead through a promo-code dialog
 * to PaymentActivity, and back goes to the main category screen when the screen was opened after a
 * payment.
 */
package com.calnenia.videoApp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.payments.Payment;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.batches.CourseInfoFragment;
import com.calnenia.videoApp.views.batches.TeacherListFragment;

import java.util.ArrayList;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

public class BatchDetailActivity extends AppCompatActivity {
    Context activityContext = this;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    Course course;
    EnrolledClass enrolledClass;
    boolean fromPayment;

    /**
     * Extra keys shared by the two start methods and setupViewPager; changing a key here changes
     * both sides.
     */
    private static String enrolledClassExtra = "enrolledClass";
    private static String paymentKeyExtra = "KEY_PAYMENT";
    /**
     * Read in onResume: while hasPendingNotice is true, every return to this screen hands
     * pendingNoticeText to AppUtils.checkAppVersion. Both fields are static, so their values
     * outlive any one instance.
     */
    public static boolean hasPendingNotice = false;
    public static String pendingNoticeText = null;
    public static void start(Context context, EnrolledClass enrolledClass) {
        Intent intent = new Intent(context, BatchDetailActivity.class);
        intent.putExtra(enrolledClassExtra, enrolledClass);
        context.startActivity(intent);
        Bungee.slideLeft(context);
    }

    /**
     * The flags clear the task, leaving this screen as its only activity. That is why
     * onBackPressed opens the main category screen when fromPayment is true instead of just
     * closing. NEW_TASK also lets a non-activity context start it.
     */
    public static void startWithPayment(Context context, EnrolledClass enrolledClass, boolean fromPayment) {
        Intent intent = new Intent(context, BatchDetailActivity.class);
        intent.putExtra(enrolledClassExtra, enrolledClass);
        intent.putExtra(paymentKeyExtra, fromPayment);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Bungee.slideLeft(context);
    }


    /**
     * setupViewPager must run before the enrolledClass check below, since it is what reads
     * enrolledClass from the intent. course must be loaded before that, because the fragments are
     * built from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_details);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        course = AppPreferences.getInstance(activityContext).getCourseDetails();
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        this.toolbar.setNavigationIcon(R.drawable.ic_action_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BatchDetailActivity.this.onBackPressed();
            }
        });
        // The toolbar gets a title and subtitle but is then hidden. The visible header is the
        // subject_line, start_date and timings views filled below, and the backArrow view stands
        // in for the toolbar's navigation icon.
        this.toolbar.setTitle(course.getName()+"");
        this.toolbar.setSubtitle("Start Date :" + course.getCourseStartedAt() + "   |  Timings : "+course.getClassTiming());
        this.toolbar.setVisibility(View.GONE);
        LinearLayout backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatchDetailActivity.this.onBackPressed();
            }
        });

        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is passed directly; it matches the first entry of
                // AppConstants.supportNumbers but is not read from it.
                AppUtils.showContactsDialog(activityContext, "+910000000001");
            }
        });

        TextView subject_line = findViewById(R.id.subject_line);
        subject_line.setText(course.getName()+"");
        TextView start_date = findViewById(R.id.start_date);
        start_date.setText("Start Date :" + course.getCourseStartedAt());
        TextView timings = findViewById(R.id.timings);
        timings.setText("Timings : "+course.getClassTiming());

        // Null when the screen was started without the enrolledClass extra; in that case only the
        // header and the single Teachers tab are shown.
        if(enrolledClass!=null) {
            LinearLayout buyNowLayout = findViewById(R.id.buyNowLayout);

            LinearLayout validityLayout = findViewById(R.id.validityLayout);
            TextView validityStartDate = findViewById(R.id.validityStartDate);
            TextView validityEndDate = findViewById(R.id.validityEndDate);

            LinearLayout buyNowLayoutBottom = findViewById(R.id.buyNowLayoutBottom);

            TextView markedPrice = findViewById(R.id.markedPrice);
            TextView completeFee = findViewById(R.id.completeFee);
            TextView discountComment = findViewById(R.id.discountComment);

            View discountPriceLayout =  findViewById(R.id.discountPriceLayout);

            LinearLayout classTimingsLayout = findViewById(R.id.classTimingsLayout);
            TextView classTimings = findViewById(R.id.classTimings);
            LinearLayout expiredLayout = findViewById(R.id.expiredLayout);
            TextView expiredTv = findViewById(R.id.expiredTv);
            // Hidden by default; only the enrollment-window checks for non-admitted users show it.
            expiredLayout.setVisibility(View.GONE);
            // Admitted users see their subscription validity and class timings, never the buy
            // panel.
            if(enrolledClass.isAdmissionStatus()) {
                buyNowLayoutBottom.setVisibility(View.GONE);
                buyNowLayout.setVisibility(View.GONE);
                validityLayout.setVisibility(View.VISIBLE);
                // The row is shown when the course has a non-empty timing, though its text comes
                // from the enrolled class.
                if(course.getClassTiming()!=null && course.getClassTiming().length()>0)
                    classTimingsLayout.setVisibility(View.VISIBLE);
                else
                    classTimingsLayout.setVisibility(View.GONE);

                // The "-" before the end date lets the two views read as one range.
                validityStartDate.setText(""+enrolledClass.getSubscriptionStartAt());
                validityEndDate.setText("-"+enrolledClass.getSubscriptionEndAt());
                classTimings.setText(""+enrolledClass.getClassTiming());
            } else {
                    // Not admitted: the price panel is filled and shown here, then narrowed below
                    // by the enrollment window.
                    validityLayout.setVisibility(View.GONE);
                    classTimingsLayout.setVisibility(View.GONE);
                    buyNowLayout.setVisibility(View.VISIBLE);
                    buyNowLayoutBottom.setVisibility(View.VISIBLE);
                    // Prices are kept in hundredths of a rupee, and the shown fee is the course
                    // price less the discount. For example, 150000 and 50000 give 100000 / 100.0 =
                    // 1000.0, shown as " ₹1000.0".
                    completeFee.setText(" ₹"+(enrolledClass.getCoursePrice() - enrolledClass.getDiscountPrice())/100.0F);


                    // The full course price appears only when some discount applies; a price of
                    // 150000 reads " ₹1500.0  ".
                    if(enrolledClass.getDiscountPrice()>0) {
                        discountPriceLayout.setVisibility(View.VISIBLE);
                        markedPrice.setText(" ₹"+enrolledClass.getCoursePrice()/100.0F+"  ");
                    } else{
                        discountPriceLayout.setVisibility(View.GONE);
                    }

                    if(enrolledClass.getDiscountComment()!=null && enrolledClass.getDiscountComment().length()>0) {
                        discountComment.setText(""+enrolledClass.getDiscountComment());
                        discountComment.setVisibility(View.VISIBLE);
                    }else{
                        discountComment.setVisibility(View.GONE);
                    }
                    if(enrolledClass.getDiscountComment()!=null && enrolledClass.getDiscountComment().length()>0) {
                        discountComment.setText(""+enrolledClass.getDiscountComment());
                        discountComment.setVisibility(View.VISIBLE);
                    }else{
                        discountComment.setVisibility(View.GONE);
                    }

                // The click rules, traced: if enrollment has ended, the end date is shown whether
                // or not it started; if it has started and not ended, the promo-code dialog opens;
                // if it has not yet started, the start date is shown. buyNowBtn below repeats the
                // same rules.
                buyNowLayoutBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(enrolledClass.isEnrollStarted() || enrolledClass.isEnrollEnd()){
                            if(enrolledClass.isEnrollEnd()){
                                AppUtils.showLongToast(activityContext, "Enrollment Expired at : "+ enrolledClass.getEnrollEndAt());
                            }else {
                                // On success the validated payment opens PaymentActivity with the
                                // course and enrolled class; on failure nothing happens here.
                                Payment.showDialogForFillPromoCode(activityContext, course, new Payment.OnCartValidateListener() {
                                    @Override
                                    public void onSuccess(Payment payment) {
                                        PaymentActivity.start(activityContext, payment, course, enrolledClass);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        }else {
                            AppUtils.showLongToast(activityContext, "Enrollment Started at : "+ enrolledClass.getEnrollStartedAt());
                        }
                    }
                });

                findViewById(R.id.buyNowBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(enrolledClass.isEnrollStarted() || enrolledClass.isEnrollEnd()){
                            if(enrolledClass.isEnrollEnd()){
                                AppUtils.showLongToast(activityContext, "Enrollment Expired at : "+ enrolledClass.getEnrollEndAt());
                            }else {
                                Payment.showDialogForFillPromoCode(activityContext, course, new Payment.OnCartValidateListener() {
                                    @Override
                                    public void onSuccess(Payment payment) {
                                        PaymentActivity.start(activityContext, payment, course, enrolledClass);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        }else {
                            AppUtils.showLongToast(activityContext, "Enrollment Started at : "+ enrolledClass.getEnrollStartedAt());
                        }
                    }
                });

                // Sets the panel from the enrollment window. An open window shows both buy views;
                // a window not yet started shows them plus the start-date notice; an ended window
                // hides them and shows the end date.
                if(enrolledClass.isEnrollStarted() && !enrolledClass.isEnrollEnd()){
                    buyNowLayoutBottom.setVisibility(View.VISIBLE);
                    buyNowLayout.setVisibility(View.VISIBLE);
                }else  if(!enrolledClass.isEnrollStarted() && !enrolledClass.isEnrollEnd()){
                    buyNowLayoutBottom.setVisibility(View.VISIBLE);
                    buyNowLayout.setVisibility(View.VISIBLE);
                    expiredTv.setText("Enrollment Started at : "+ enrolledClass.getEnrollStartedAt());
                    expiredLayout.setVisibility(View.VISIBLE);
                }else if(enrolledClass.isEnrollEnd()){
                    buyNowLayoutBottom.setVisibility(View.GONE);
                    buyNowLayout.setVisibility(View.GONE);
                    expiredTv.setText("Enrollment Expired at : "+ enrolledClass.getEnrollEndAt());
                    expiredLayout.setVisibility(View.VISIBLE);
                }
            }
            // Free courses override everything above: validity, notice and both buy views are
            // hidden, even for admitted users.
            if(enrolledClass.isFree()){
                findViewById(R.id.validityLayout).setVisibility(View.GONE);
                findViewById(R.id.expiredLayout).setVisibility(View.GONE);
                findViewById(R.id.buyNowLayout).setVisibility(View.GONE);
                findViewById(R.id.buyNowLayoutBottom).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the tabs. With the enrolledClass extra there are two, Course Schedule then Course
     * Details, and enrolledClass is set as a side effect; without it there is one, Teachers. The
     * fragment variable is reused, so the second or only fragment is added after the branch.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment fragment;
        String title;
        if(getIntent().hasExtra(enrolledClassExtra)) {
            enrolledClass = getIntent().getParcelableExtra(enrolledClassExtra);
            fragment = TeacherListFragment.newInstanceWithEnrollment(course, enrolledClass);
            adapter.addFragment(fragment, "Course Schedule");
            fragment = CourseInfoFragment.newInstance();
            title = "Course Details";
        }else{
            fragment = TeacherListFragment.newInstance(course);
            title = "Teachers";
        }
        adapter.addFragment(fragment, title);
        // Without the extra, fromPayment keeps its false default, so back just closes the screen.
        if(getIntent().hasExtra(paymentKeyExtra)){
            fromPayment = getIntent().getBooleanExtra(paymentKeyExtra, false);
        }
        viewPager.setAdapter(adapter);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * After a payment the task was cleared by startWithPayment, so the main category screen is
     * started before finishing to leave the user somewhere to land.
     */
    public void onBackPressed() {
        if(fromPayment){
            MainCategoryActivity.start(activityContext);
        }
        finish();
        Bungee.slideRight(activityContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending requests in AppUtils are cancelled each time the screen comes to the front,
        // before the version notice check.
        AppUtils.cancelRequests();
        if(hasPendingNotice)
            AppUtils.checkAppVersion(activityContext, pendingNoticeText);
    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment keeps at the same index.
     * Every fragment is added before the adapter is set on the pager; adding one later would
     * change getCount without notifying the pager.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        public int getCount() {
            return this.fragments.size();
        }

        /**
         * Returns the prebuilt instance at that position rather than creating a new one.
         */
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
