/*
 * Lists a teacher's live class videos in a vertical RecyclerView. newInstance puts the Teachers
 * and EnrolledClass under the keys CourseTabsFragment also uses. onCreateView reads them and the
 * Course saved in AppPreferences once, then setupLiveClassList gives the copied video list to a
 * VideoDetailsAdapter, or shows the no-data view. Later calls to onCreateView return the cached
 * view unchanged.
 */
package com.calnenia.videoApp.views.batches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onlinehindiclass.R;
import com.calnenia.videoApp.adapters.VideoDetailsAdapter;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.utills.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class LiveClassListFragment extends Fragment {
    /**
     * The same key values as CourseTabsFragment and DownloadListFragment, which build their
     * Bundles with these strings.
     */
    public static String ENROLLED_KEY = "KEY";
    public static String TEACHER_KEY = "KEY2";
    RecyclerView recyclerView;
    View rootView;


    Course course;
    Teachers teachers;
    EnrolledClass enrolledClass;

    public static LiveClassListFragment newInstance(Teachers teachers, EnrolledClass enrolledClass) {
        Bundle b = new Bundle();
        b.putParcelable(ENROLLED_KEY, enrolledClass);
        b.putParcelable(TEACHER_KEY, teachers);
        LiveClassListFragment liveClassListFragment = new LiveClassListFragment();
        liveClassListFragment.setArguments(b);
        return liveClassListFragment;
    }

    /**
     * Requires teachers to be set, because getLiveVideoList is called on it with no null check.
     */
    private void setupLiveClassList(View v) {

        recyclerView = v.findViewById(R.id.recyclerView);
        // A fresh list, so a null live-video list is treated as empty.
        List<Video> videoList = new ArrayList<>();
        if (teachers.getLiveVideoList() != null) {
            videoList.addAll(teachers.getLiveVideoList());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
        // With no videos the RecyclerView gets no adapter, and the no-data view is shown.
        if (videoList.size() > 0) {
            recyclerView.setAdapter(new VideoDetailsAdapter(v.getContext(), videoList, course, enrolledClass));
        } else {
            v.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading the arguments and binding happen only on the first inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_courses_content_list, container, false);

            if (getArguments() != null) {
                teachers = getArguments().getParcelable(TEACHER_KEY);
                enrolledClass = getArguments().getParcelable(ENROLLED_KEY);
            }
            // The course comes from AppPreferences, not from the arguments, so it is whichever
            // course was saved last.
            course = AppPreferences.getInstance(rootView.getContext()).getCourseDetails();
            setupLiveClassList(rootView);
        }
        return rootView;
    }
}
