/*
 * Shows blog posts in a paged, pull-to-refresh list, following the same paging scheme as the
 * enrolled class list but with no filtering of results. initViews wires the refresh and
 * empty-state handlers and starts loadBlogs(1). Blog.getBlog answers through OnBlogListener: the
 * first page builds a new BlogAdapter with a fade-in wrapper and a scroll listener, and later
 * pages are appended to it. The fields page, loading, previousTotal and totalItemCount are shared
 * by the refresh handler, the scroll listener and the callbacks, and they decide when the next
 * page is requested.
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
import com.calnenia.videoApp.adapters.BlogAdapter;
import com.calnenia.videoApp.pojos.Blog;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class BlogListFragment extends Fragment {

    public View rootView;
    BlogAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    public LottieAnimationView progressBar;
    RecyclerView recyclerView;
    private ProgressBar bottomProgressBar;
    private LinearLayout noDataLayout;
    Context context;


    /**
     * loading is true from a page request until the adapter holds more than previousTotal items.
     * Only then may the scroll listener ask for more.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 10;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Last requested page, starting at 1. The scroll listener raises it and a failed later page
     * lowers it again.
     */
    private int page = 1;


    /**
     * Looks up the views and starts the first load, so it must run once after inflation and before
     * any loadBlogs call.
     */
    private void initViews(View rootView) {

        context = rootView.getContext();
        swipeRefreshLayout = rootView
                .findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView
                .findViewById(R.id.recyclerView);
        progressBar = rootView
                .findViewById(R.id.progressBar);
        noDataLayout = rootView
                .findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        bottomProgressBar = rootView
                .findViewById(R.id.bottomProgressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Pull-to-refresh clears cached data and the shown posts and restarts paging from page 1.
        // It does so only with a network and when AppUtils.shouldForceSync agrees; otherwise it
        // just stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showShortToast("NO INTERNET", context);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // While the empty state is on screen, the saved sync time is reset to 0 before the
                // force-sync check.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    AppPreferences.getInstance(context).saveLastSyncTime(0L);
                }

                if (!AppUtils.shouldForceSync(context)) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                AppUtils.clearAppData(context);
                if (adapter != null) {
                    adapter.getBlogs().clear();
                    adapter.notifyDataSetChanged();
                }

                // Resetting all the paging fields lets the scroll listener start counting again
                // from an empty list.
                page = 1;
                loading = true;
                totalItemCount = previousTotal = 0;
                loadBlogs(page);
            }
        });

        loadBlogs(page);

        // Tapping the empty state reloads from page 1 after resetting the saved sync time.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance(context).saveLastSyncTime(0L);
                page = 1;
                loadBlogs(page);
            }
        });
    }

    /**
     * Page 1 drops the adapter, so the answer builds a new list. The full-screen animation shows
     * when no posts are on screen, and the bottom spinner shows otherwise.
     */
    public void loadBlogs(int page) {
        swipeRefreshLayout.setRefreshing(false);
        if (page == 1) {
            adapter = null;
        }
        if (adapter == null || adapter.getBlogs().size() == 0) {
            progressBar.pauseAnimation();
            progressBar.playAnimation();
            progressBar.setVisibility(View.VISIBLE);
            bottomProgressBar.setVisibility(View.GONE);
        } else {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }

        Blog.getBlog(context, page, new Blog.OnBlogListener() {

            @Override
            public void onFailure(String message) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed first page shows the empty state, whose tap loads it again; a failed
                // later page is asked for again on the next scroll.
                noDataLayout.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);
                // Here page is this call's argument, so the field returns to the page before the
                // failed one and the listener's next increment requests it again.
                if (page > 1) {
                    BlogListFragment.this.page = page - 1;
                    loading = false;
                }
            }

            @Override
            public void onSuccess(List<Blog> blogList) {
                // A null answer is treated as an empty page.
                if (blogList == null) blogList = new ArrayList<>();

                swipeRefreshLayout.setRefreshing(false);
                noDataLayout.setVisibility(View.GONE);
                progressBar.pauseAnimation();
                progressBar.setVisibility(View.GONE);
                bottomProgressBar.setVisibility(View.GONE);

                // Later page with posts: they are appended at the end and announced as one
                // inserted range. For example, 10 shown plus 10 new gives an insert of 10 rows at
                // position 10. If that notify throws, the whole list is refreshed.
                if (adapter != null && blogList.size() > 0) {
                    int positionStart = adapter.getBlogs().size();
                    adapter.getBlogs().addAll(blogList);
                    int positionEnd = adapter.getBlogs().size();
                    try {
                        adapter.notifyItemRangeInserted(positionStart, positionEnd - positionStart);
                    } catch (Exception e) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Reached only with no adapter, since a non-null adapter with posts returned above
                // and a non-null adapter with an empty page fails this test. An empty later page
                // therefore leaves loading true, and paging stops until a refresh.
                if (adapter == null || blogList.size() != 0) {
                    adapter = new BlogAdapter(context, blogList, new BlogAdapter.BlogListener() {

                    });
                    AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
                    animationAdapter.setInterpolator(new AccelerateInterpolator());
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
                            // The item count passing previousTotal means the requested page has
                            // landed, which re-enables paging.
                            if (loading && (totalItemCount > previousTotal)) {
                                loading = false;
                                previousTotal = totalItemCount;
                            }
                            // Example with visibleThreshold 10: 30 items, 6 visible rows and first
                            // visible item 14 give 30 - 6 = 24 <= 14 + 10, so the next page is
                            // requested.
                            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                loading = true;
                                BlogListFragment.this.page = BlogListFragment.this.page + 1;
                                loadBlogs(BlogListFragment.this.page);
                            }
                        }
                    });
                    recyclerView.setAdapter(animationAdapter);
                    // An empty first page shows the empty state, whose tap reloads page 1.
                    if(blogList!=null && blogList.size()==0)
                        noDataLayout.setVisibility(View.VISIBLE);
                    else
                        noDataLayout.setVisibility(View.GONE);
                }
            }


        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised once per fragment. A recreated view reuses the same
        // root, so loading is not started again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_batch_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }
}
