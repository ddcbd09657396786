/*
 * Receives course load results; getEnrolledClass reports errors through onEnrolledListReceived
 * with an empty list.
 */
package com.calnenia.videoApp.pojos;

import com.calnenia.videoApp.pojos.details_pojo.CourseDetails;

import java.util.List;

public interface DataListener {

    void onCourseDetailsReceived(CourseDetails courseDetails);

    void onEnrolledListReceived(List<EnrolledClass> classes);

    void onFailed();

}
