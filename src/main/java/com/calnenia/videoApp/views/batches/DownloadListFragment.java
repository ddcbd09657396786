/*
 * Lists a teacher's downloadable assignments in a vertical RecyclerView. newInstance stores the
 * Teachers and EnrolledClass under the same keys CourseTabsFragment uses. onCreateView reads them
 * with the stored Course, then setupRecyclerView copies the assignment list into a
 * DownloadAdapter, or shows the no-data view when that list is missing or empty. The view is
 * inflated once and reused.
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
import com.calnenia.videoApp.adapters.DownloadAdapter;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.utills.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends Fragment {
    public static String TEACHER_KEY = "KEY2";
    public static String ENROLLED_KEY = "KEY";
    RecyclerView recyclerView;
    Course course;
    Teachers teachers;
    EnrolledClass enrolledClass;
    View rootView;


    public static DownloadListFragment newInstance(Teachers teachers, EnrolledClass enrolledClass) {
        Bundle b = new Bundle();
        b.putParcelable(ENROLLED_KEY, enrolledClass);
        b.putParcelable(TEACHER_KEY, teachers);
        DownloadListFragment downloadListFragment = new DownloadListFragment();
        downloadListFragment.setArguments(b);
        return downloadListFragment;
    }

    /**
     * Requires teachers to be set, because getAssignmentList is called on it with no null check.
     */
    private void setupRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
        // Copying into a new list turns a null assignment list into an empty one, so the size
        // check below covers both cases.
        List<Download> downloads = new ArrayList<>();
        if (teachers.getAssignmentList() != null)
            downloads.addAll(teachers.getAssignmentList());
        if (downloads.size() > 0)
            recyclerView.setAdapter(new DownloadAdapter(v.getContext(), downloads, course, teachers, enrolledClass));
        else {
            // In the empty case no adapter is set, and only the no-data view appears.
            v.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view and skip reading the arguments and building the list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
            if (getArguments() != null) {
                teachers = getArguments().getParcelable(TEACHER_KEY);
                enrolledClass = getArguments().getParcelable(ENROLLED_KEY);
            }
            // Read even when there are no arguments, and passed to the adapter with each download.
            course = AppPreferences.getInstance(rootView.getContext()).getCourseDetails();
            setupRecyclerView(rootView);
        }
        return rootView;
    }
}
