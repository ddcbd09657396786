/*
 * Shows the signed-in user's course subscriptions and opens a batch when one is tapped.
 * onCreateView inflates and wires the views once, and each onResume calls loadEnrolledCourses,
 * which fetches the user through User.getUserDetails and fills the list with a
 * PurchasedClassAdapter wrapped in a fade-in adapter. A tap fetches that class's CourseDetails,
 * saves its course to AppPreferences, copies the subscription dates onto the EnrolledClass, and
 * starts BatchDetailActivity. The visibility of the Lottie progressBar also works as a busy flag
 * for taps.
 */
package com.calnenia.videoApp.views.batches;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.adapters.PurchasedClassAdapter;
import com.calnenia.videoApp.pojos.DataListener;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.OnUserActionListener;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.CourseDetails;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.BatchDetailActivity;
import com.calnenia.videoApp.views.MainCategoryActivity;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class PurchaseCourseFragment extends Fragment {
    /**
     * Cached after the first inflate, so setupViews runs only once for each fragment instance.
     */
    public View rootView;
    /**
     * Taken from the inflated view, and used by every callback below for preferences, toasts and
     * starting activities.
     */
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    public LottieAnimationView progressBar;
    private LinearLayout noDataLayout;


    /**
     * Kept so that a refresh can clear the rows it shows.
     */
    PurchasedClassAdapter adapter;

    private void setupViews(View view) {
        context = view.getContext();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        noDataLayout = view.findViewById(R.id.no_data);
        // Hidden until a load finds no subscriptions.
        noDataLayout.setVisibility(View.GONE);

        // Shown at once, because the first load starts only in onResume.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the refresh shows a toast and stops the spinner.
                if (AppUtils.isNetworkAvailable(context)) {
                    // The last sync time is reset to 0 before shouldForceSync is asked, and if
                    // that answers false the spinner just stops without a reload.
                    AppPreferences.getInstance(context).saveLastSyncTime(0L);
                    if (AppUtils.shouldForceSync(context)) {
                        // Clears the adapter's backing list and notifies it, so old rows disappear
                        // before the new load fills a fresh adapter.
                        AppUtils.clearAppData(context);
                        if (adapter != null) {
                            adapter.getClasses().clear();
                            adapter.notifyDataSetChanged();
                        }
                        loadEnrolledCourses();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    AppUtils.showShortToast("NO INTERNET", context);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host activity is a MainCategoryActivity; otherwise the cast throws.
                // Page index 1 of its pager is opened.
                MainCategoryActivity mainCategoryActivity = (MainCategoryActivity) getActivity();
                mainCategoryActivity.getViewPager().setCurrentItem(1);
            }
        });
    }

    public void loadEnrolledCourses() {
        // The pull-to-refresh spinner stops right away, and the Lottie progress view shows the
        // load instead. Pausing before playing restarts an animation that is already running.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.pauseAnimation();
        progressBar.playAnimation();
        progressBar.setVisibility(View.VISIBLE);
        User.getUserDetails(context, new OnUserActionListener() {
            @Override
            public void onFailure(String message) {
                progressBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(User user) {
                progressBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // A null user and an empty or null subscription list both lead to the no-data
                // view.
                if (user != null) {
                    if (user.courseSubscriptions != null && user.courseSubscriptions.size() > 0) {
                        // Each successful load replaces the adapter with a new one built on the
                        // fresh subscription list.
                        adapter = new PurchasedClassAdapter(context, user.courseSubscriptions, new PurchasedClassAdapter.OnClassClickListener() {
                            @Override
                            public void onClassSelected(final EnrolledClass enrolledClass) {
                                // While a load or a detail fetch is running the progress view is
                                // visible, so extra taps are dropped until it is hidden again.
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.playAnimation();
                                CourseDetails.getCourseDetails(context, enrolledClass, new DataListener() {
                                    @Override
                                    public void onEnrolledListReceived(List<EnrolledClass> enrolledClasses) {

                                        // This callback only ends the busy state, so taps are
                                        // accepted again.
                                        progressBar.setVisibility(View.GONE);
                                        progressBar.pauseAnimation();
                                    }

                                    @Override
                                    public void onCourseDetailsReceived(CourseDetails courseDetails) {
                                        // Saved before BatchDetailActivity starts, because
                                        // fragments such as CourseTabsFragment read the course
                                        // from AppPreferences instead of their arguments.
                                        AppPreferences.getInstance(context).saveCourseDetails(courseDetails.getData().getCourse());

                                        // The subscription dates come from the fetched course,
                                        // because CourseTabsFragment shows them from the
                                        // EnrolledClass.
                                        enrolledClass.setSubscriptionStartAt(courseDetails.getData().getCourse().getSubscriptionStartAt());
                                        enrolledClass.setSubscriptionEndAt(courseDetails.getData().getCourse().getSubscriptionEndAt());
                                        BatchDetailActivity.start(context, enrolledClass);
                                        progressBar.pauseAnimation();
                                        progressBar.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onFailed() {
                                        // Hiding the progress view here clears the busy flag, so
                                        // the user can tap again.
                                        swipeRefreshLayout.setRefreshing(false);
                                        noDataLayout.setVisibility(View.GONE);
                                        progressBar.pauseAnimation();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });


                            }
                        });

                        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
                        animationAdapter.setInterpolator(new AccelerateInterpolator());
                        // With first-only off, rows fade in every time they are bound, not only
                        // the first time they appear.
                        animationAdapter.setFirstOnly(false);
                        recyclerView.setAdapter(animationAdapter);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

        }, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.purchase_course_fragment, container, false);
            setupViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is fetched again after returning
        // from another screen.
        loadEnrolledCourses();
    }




}
