/*
 * Opens a teacher's content in a single-page pager, but only when there is something to show.
 * start counts the teacher's live videos and assignments and launches the activity only if either
 * list is non-empty. onCreate reads the teacher and an optional enrollment from the intent, and
 * the cached course from AppPreferences. It builds one CourseTabsFragment, using the
 * enrollment-aware version when an EnrolledClass was passed. TabPagerAdapter keeps fragments and
 * their titles in parallel lists by position.
 */
package com.calnenia.videoApp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.batches.CourseTabsFragment;

import java.util.ArrayList;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

public class TeacherDeatailActivity extends AppCompatActivity {
    Context context = this;
    Teachers teachers;
    Course course;
    EnrolledClass enrolledClass;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The lists are copied only to be counted, and a null teacher or null list counts as empty.
     * For example, no videos and two assignments still launch, while a null teacher shows "Data
     * not available!" and starts nothing.
     */
    public static void start(Context context, Teachers teachers, EnrolledClass enrolledClass) {
        boolean hasContent = false;
        List<Video> videoList = new ArrayList<>();
        if (teachers != null && teachers.getLiveVideoList() != null) {
            videoList.addAll(teachers.getLiveVideoList());
        }
        if (videoList.size() > 0) {
            hasContent = true;
        }
        List<Download> assignmentList = new ArrayList<>();
        if (teachers != null && teachers.getAssignmentList() != null) {
            assignmentList.addAll(teachers.getAssignmentList());
        }
        if (assignmentList.size() > 0) {
            hasContent = true;
        }
        if (!hasContent) {
            AppUtils.showShortToast("Data not available!", context);
        } else {
            Intent intent = new Intent(context, TeacherDeatailActivity.class);
            intent.putExtra("KEY_TEACHER", teachers);
            // May be null, in which case setupViewPager uses the fragment without enrollment.
            intent.putExtra("KEY_ENROLLED", enrolledClass);
            context.startActivity(intent);
            Bungee.slideLeft(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_details);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // The course comes from what was last saved to AppPreferences, for example after a
        // payment, so it must be stored before this screen opens, because its name is read for the
        // toolbar.
        course = AppPreferences.getInstance(context).getCourseDetails();
        teachers = getIntent().getParcelableExtra("KEY_TEACHER");
        enrolledClass = getIntent().getParcelableExtra("KEY_ENROLLED");

        // setup view pager
        setupViewPager(viewPager);
        // Runs after setupViewPager attaches the adapter, so the tabs take their titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // switch the page when a tab is selected
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with tab taps; with the tabs hidden and a single page,
                // this changes nothing visible.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // toolbar
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitle("" + course.getName());
        toolbar.setSubtitle(teachers.getHeading() + " By - " + teachers.getHeading());
        // The toolbar is filled in but then hidden, so its title and subtitle are not displayed.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Reads the tabLayout field, so onCreate must look it up before calling this. It hides the
     * tabs and adds exactly one page, titled with the teacher heading.
     */
    private void setupViewPager(ViewPager viewPager) {
        tabLayout.setVisibility(View.GONE);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (enrolledClass == null) {
            adapter.addFragment(CourseTabsFragment.newInstance(teachers), "" + teachers.getHeading());
        } else {
            adapter.addFragment(CourseTabsFragment.newInstanceWithEnrollment(teachers, enrolledClass), "" + teachers.getHeading());
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideRight(context);
    }

    /**
     * Pages are added through addFragment before the adapter is set on the pager. getCount reads
     * the fragment list and getPageTitle uses the same index into titles, so both lists must grow
     * together.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
