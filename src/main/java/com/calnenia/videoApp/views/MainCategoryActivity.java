/*
 * Shows three tabbed pages in a ViewPager. Its adapter is filled in setupViewPager and then linked
 * to the TabLayout, so each tab takes its page's title. The static start opens the screen with a
 * slide-in animation.
 */
package com.calnenia.videoApp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.onlinehindiclass.R;
import com.calnenia.videoApp.views.batches.BatchListFragment;
import com.calnenia.videoApp.views.batches.BlogListFragment;
import com.calnenia.videoApp.views.batches.PurchaseCourseFragment;

import spencerstudios.com.bungeelib.Bungee;

/**
 * The home screen after login: the user's courses, the courses open to join (page 1, where an
 * empty course list sends the user) and the blog, one tab each.
 */
public class MainCategoryActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainCategoryActivity.class);
        context.startActivity(intent);
        Bungee.slideLeft(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        setSupportActionBar(toolbar);
        setupViewPager(viewPager);
        // Must follow setupViewPager: the TabLayout builds its tabs from the adapter the pager
        // already holds, so it would show no tabs if the adapter were not yet set.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the page indexes: My Courses is 0, All Courses 1 and Blog
        // 2.
        adapter.addFragment(new PurchaseCourseFragment(), "My Courses");
        adapter.addFragment(new BatchListFragment(), "All Courses");
        adapter.addFragment(new BlogListFragment(), "Blog");
        viewPager.setAdapter(adapter);
    }

    /**
     * Hands out the pager so other code can switch the shown page by those indexes.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The same adapter as BatchDetailActivity's, under the name CourseTabsFragment uses.
     */
    public static class TabPagerAdapter extends BatchDetailActivity.TabPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }
}
