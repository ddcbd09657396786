/*
 * Lists a course's schedules, each a Teachers entry, and opens TeacherDeatailActivity for the one
 * tapped, passing along the EnrolledClass if there is one. onCreateView only inflates the layout;
 * onResume reads the arguments and calls setupTeachersList on getView(), so a new adapter is set
 * each time the fragment resumes.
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
import com.calnenia.videoApp.adapters.TeacherAdapter;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.views.TeacherDeatailActivity;

public class TeacherListFragment extends Fragment {
    public static String COURSE_KEY = "KEY";
    /**
     * Unlike the other fragments here, the enrollment key does not share its value with
     * COURSE_KEY.
     */
    public static String ENROLLED_KEY = "KEY_NEROLLES";
    RecyclerView recyclerView;
    Course course;
    EnrolledClass enrolledClass;

    /**
     * The framework recreates the fragment through this empty constructor; the course and
     * enrollment come only from the arguments.
     */
    public TeacherListFragment() {

    }

    /**
     * Without an enrollment, enrolledClass stays null and is passed to TeacherDeatailActivity as
     * null.
     */
    public static TeacherListFragment newInstance(Course course) {
        Bundle b = new Bundle();
        b.putParcelable(COURSE_KEY, course);

        TeacherListFragment teacherListFragment = new TeacherListFragment();
        teacherListFragment.setArguments(b);
        return teacherListFragment;
    }

    public static TeacherListFragment newInstanceWithEnrollment(Course course, EnrolledClass enrolledClass) {
        Bundle b = new Bundle();
        b.putParcelable(COURSE_KEY, course);
        b.putParcelable(ENROLLED_KEY, enrolledClass);
        TeacherListFragment teacherListFragment = new TeacherListFragment();
        teacherListFragment.setArguments(b);
        return teacherListFragment;
    }

    private void setupTeachersList(View view) {
        recyclerView = view.findViewById(R.id.teachersRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        // With null schedules no adapter is set, and the list stays empty.
        if (course.getSchedules() != null) {
            recyclerView.setAdapter(new TeacherAdapter(view.getContext(), course.getSchedules(), new TeacherAdapter.TeacherClickListener() {
                @Override
                public void onTeacherClick(Teachers teachers) {

                    // Hands on the tapped Teachers and the current enrolledClass, which may be
                    // null.
                    TeacherDeatailActivity.start(getContext(), teachers, enrolledClass);
                }
            }));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding waits until onResume, which uses the view returned here through getView().
        return inflater.inflate(R.layout.fragment_teacher_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            course = getArguments().getParcelable(COURSE_KEY);
            // If the key is absent, enrolledClass keeps its current value, which is null unless it
            // was set before.
            if (getArguments().containsKey(ENROLLED_KEY))
                enrolledClass = getArguments().getParcelable(ENROLLED_KEY);
        }
        // getView() is the view from onCreateView, which is already created by the time onResume
        // runs.
        setupTeachersList(getView());
    }


}
