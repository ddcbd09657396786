/*
 * Shows the user's enrolled classes in a paged, pull-to-refresh list and opens a class's detail
 * screen on tap. The fragment inflates its view once, wires the refresh and empty-state taps, then
 * calls loadClasses, which asks EnrolledClass.getEnrolledClass for one page and handles the answer
 * in a DataListener. The first page builds a new adapter, a fade-in wrapper and a scroll listener.
 * Later pages are filtered and appended to that adapter. The fields page, loading, previousTotal
 * and totalItemCount are shared by the refresh handler, the scroll listener and the response
 * callbacks, and together decide when the next page is fetched.
 */
package com.calnenia.videoApp.views.batches;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.adapters.EnrolledClassAdapter;
import com.calnenia.videoApp.pojos.DataListener;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.CourseDetails;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.BatchDetailActivity;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class BatchListFragment extends Fragment {

    public View rootView;
    EnrolledClassAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    public LottieAnimationView progressBar;
    RecyclerView recyclerView;
    private ProgressBar bottomProgressBar;
    private LinearLayout noDataLayout;
    Context context;


    /**
     * previousTotal is the item count recorded when the last requested page arrived. loading stays
     * true from a page request until the adapter holds more items than previousTotal.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * Number of items left below the visible ones at which the next page is requested.
     */
    private int visibleThreshold = 10;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Last requested page, starting at 1. The scroll listener raises it and a failed later page
     * lowers it again.
     */
    private int page = 1;


    /**
     * Must run after inflation and before any load, since loadClasses and its callbacks use the
     * views and context looked up here.
     */
    private void initViews(View rootView) {

        context = rootView.getContext();
        swipeRefreshLayout = rootView
                .findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView
                .findViewById(R.id.recyclerView);
        progressBar = rootView
                .findViewById(R.id.progressBar);
        bottomProgressBar = rootView
                .findViewById(R.id.bottomProgressBar);
        noDataLayout = rootView
                .findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        // The full-screen animation stands in for the list until the first page answers.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Pull-to-refresh drops the current list and starts again from page 1, but only when the
        // network is up and AppUtils.shouldForceSync allows it. Otherwise the spinner is just
        // stopped.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showShortToast("NO INTERNET", context);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // While the empty state is showing, the saved sync time is reset to 0 before the
                // force-sync check.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    AppPreferences.getInstance(context).saveLastSyncTime(0L);
                }

                if (!AppUtils.shouldForceSync(context)) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // Cached data and the shown rows are cleared before reloading, so the new first
                // page does not mix with old rows.
                AppUtils.clearAppData(context);
                if (adapter != null) {
                    adapter.getClasses().clear();
                    adapter.notifyDataSetChanged();
                }

                // Resetting page, loading and both counts restarts the scroll paging as if the
                // list had never been loaded.
                page = 1;
                loading = true;
                totalItemCount = previousTotal = 0;
                loadClasses(page);
            }
        });

        loadClasses(page);

        // Tapping the empty state requests page 1 again after resetting the saved sync time.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                AppPreferences.getInstance(context).saveLastSyncTime(0L);
                loadClasses(page);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised only once per fragment instance. Later calls return
        // the same view, so the first load is not repeated when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_batch_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Requests one page and updates the list in the callback. Page 1 discards the current adapter,
     * so the response builds a fresh one.
     */
    public void loadClasses(int page) {
        swipeRefreshLayout.setRefreshing(false);
        if (page == 1) {
            adapter = null;
        }
        // A missing or empty list shows the full-screen animation. Otherwise only the bottom
        // spinner shows, below the rows already on screen.
        if (adapter == null || adapter.getClasses().size() == 0) {
            progressBar.pauseAnimation();
            progressBar.playAnimation();
            progressBar.setVisibility(View.VISIBLE);
            bottomProgressBar.setVisibility(View.GONE);
        } else {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }

        EnrolledClass.getEnrolledClass(context, page, new DataListener() {
            @Override
            public void onCourseDetailsReceived(CourseDetails courseDetails) {
                // This request is answered with a list. A course-details answer only hides the
                // animation.
                progressBar.setVisibility(View.GONE);
                progressBar.pauseAnimation();
            }

            @Override
            public void onEnrolledListReceived(List<EnrolledClass> enrolledClassList) {
                // A null list is treated as an empty page, so the branches below need no null
                // checks.
                if (enrolledClassList == null) enrolledClassList = new ArrayList<>();

                User.hitUserDetailsApi(context);
                swipeRefreshLayout.setRefreshing(false);
                noDataLayout.setVisibility(View.GONE);
                progressBar.pauseAnimation();
                progressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);


                // classes whose enrollment ended, whose admission is closed or whose course expired are not shown
                final List<EnrolledClass> toRemove = new ArrayList<>();
                // Later page: kept classes are appended to the existing adapter. A later page that
                // arrives empty skips both branches, so loading stays true, previousTotal is
                // unchanged and no further page is requested until a refresh.
                if (adapter != null && enrolledClassList.size() > 0) {

                    for (EnrolledClass c : enrolledClassList) {
                        if (c.isEnrollEnd() || c.isAdmissionStatus() || c.isCourseExpired()) {
                            toRemove.add(c);
                        }
                    }
                    enrolledClassList.removeAll(toRemove);
                    // If filtering removes every class on the page, nothing is added and no scroll
                    // will ask for more, so the page after it is requested at once.
                    if (enrolledClassList.size() == 0) {
                        BatchListFragment.this.page = BatchListFragment.this.page + 1;
                        loadClasses(BatchListFragment.this.page);
                        return;
                    }

                    // Example: with 15 rows shown and 5 kept from this page, positionStart is 15,
                    // positionEnd is 20, and 5 rows are announced as inserted at 15. If that
                    // notify throws, the whole list is refreshed instead.
                    int positionStart = adapter.getClasses().size();
                    adapter.getClasses().addAll(enrolledClassList);
                    int positionEnd = adapter.getClasses().size();
                    try {
                        adapter.notifyItemRangeInserted(positionStart, positionEnd - positionStart);
                    } catch (Exception e) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                // This branch is reached only when adapter is null. A non-null adapter with items
                // returned above, and a non-null adapter with an empty page fails this test.
                if (adapter == null || enrolledClassList.size() != 0) {

                    for (EnrolledClass c : enrolledClassList) {
                        if (c.isEnrollEnd() || c.isAdmissionStatus() || c.isCourseExpired()) {
                            toRemove.add(c);
                        }
                    }
                    enrolledClassList.removeAll(toRemove);

                    // Tapping a class fetches its course details, stores the course in
                    // preferences, then opens BatchDetailActivity for that class.
                    adapter = new EnrolledClassAdapter(context, enrolledClassList, new EnrolledClassAdapter.EnrolledClassClickListener() {
                        @Override
                        public void onClassClick(final EnrolledClass enrolledClass) {
                            // The visible animation works as a busy flag, so a second tap while a
                            // details request runs is ignored.
                            if (progressBar.getVisibility() == View.VISIBLE) return;
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.playAnimation();
                            CourseDetails.getCourseDetails(context, enrolledClass, new DataListener() {
                                @Override
                                public void onCourseDetailsReceived(CourseDetails courseDetails) {
                                    AppPreferences.getInstance(context).saveCourseDetails(courseDetails.getData().getCourse());
                                    BatchDetailActivity.start(context, enrolledClass);
                                    progressBar.pauseAnimation();
                                    progressBar.setVisibility(View.GONE);
                                    bottomProgressBar.setVisibility(View.GONE);
                                    User.hitUserDetailsApi(context);
                                }

                                @Override
                                public void onEnrolledListReceived(List<EnrolledClass> enrolledClassList) {
                                    // If the details request answers with a list instead, the
                                    // spinner is hidden and no screen is opened.
                                    progressBar.setVisibility(View.GONE);
                                    bottomProgressBar.setVisibility(View.GONE);
                                    progressBar.pauseAnimation();
                                    User.hitUserDetailsApi(context);
                                }

                                @Override
                                public void onFailed() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    noDataLayout.setVisibility(View.GONE);
                                    progressBar.pauseAnimation();
                                    progressBar.setVisibility(View.GONE);
                                    bottomProgressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
                    animationAdapter.setInterpolator(new AccelerateInterpolator());
                    // With setFirstOnly(false), rows fade in every time they are bound, not only
                    // the first time.
                    animationAdapter.setFirstOnly(false);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // loads the next page once the list is scrolled close to its end; the listener
                    // of an earlier first page is dropped
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            visibleItemCount = recyclerView.getChildCount();
                            if (layoutManager != null)
                                totalItemCount = layoutManager.getItemCount();
                            if (layoutManager != null)
                                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // Once the item count grows past the last recorded total, the
                            // requested page has arrived and paging is unlocked.
                            if (loading && (totalItemCount > previousTotal)) {
                                loading = false;
                                previousTotal = totalItemCount;
                            }
                            // The next page is requested when the items after the visible ones
                            // come within visibleThreshold of the first visible position. Example:
                            // 20 items, 8 visible rows and first visible item 2 give 20 - 8 = 12
                            // <= 2 + 10, so page is raised and loaded.
                            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                loading = true;
                                BatchListFragment.this.page = BatchListFragment.this.page + 1;
                                loadClasses(BatchListFragment.this.page);
                            }
                        }
                    });
                    recyclerView.setAdapter(animationAdapter);
                    // A first page that is empty after filtering shows the empty state, whose tap
                    // reloads page 1.
                    if(enrolledClassList!=null && enrolledClassList.size()==0)
                        noDataLayout.setVisibility(View.VISIBLE);
                    else
                        noDataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                // On failure every indicator is hidden and the empty state stays hidden.
                swipeRefreshLayout.setRefreshing(false);
                noDataLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
                // A failed later page is asked for again on the next scroll.
                if (page > 1) {
                    // Here page is the argument of this loadClasses call. The field goes back to
                    // one less than the failed page, so the listener's next increment requests
                    // that same page again.
                    BatchListFragment.this.page = page - 1;
                    loading = false;
                }
            }
        });
    }
}
