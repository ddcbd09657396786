/*
 * Shows the course description stored in AppPreferences as HTML inside a WebView. onCreateView
 * inflates the layout, reads the Course, and only then calls loadCourseDetails, which needs that
 * field already set.
 */
package com.calnenia.videoApp.views.batches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.onlinehindiclass.R;
import com.calnenia.videoApp.pojos.details_pojo.Course;
import com.calnenia.videoApp.utills.AppPreferences;

public class CourseInfoFragment extends Fragment {
    WebView webView;
    Course course;

    public static CourseInfoFragment newInstance() {

        return new CourseInfoFragment();
    }

    private void loadCourseDetails(View v) {
        webView = v.findViewById(R.id.webView);
        String content = course.getCourseDetails();
        // A null or empty description is replaced by a plain placeholder, so the WebView shows
        // text instead of a blank page.
        if (content == null || content.isEmpty()) {
            content = "Not Available";
        }
        // loadDataWithBaseURL takes the HTML as it is, not URL-encoded, so '#' and '%' in the
        // description are shown as they are.
        webView.loadDataWithBaseURL(null, "" + content, "text/html", "UTF-8", null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_course_details, container, false);
        // Must run before loadCourseDetails, which calls a method on course with no null check.
        course = AppPreferences.getInstance(view.getContext()).getCourseDetails();

        loadCourseDetails(view);
        return view;
    }

}
