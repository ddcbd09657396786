/*
 * Declares the backend's GET endpoints as a Retrofit interface. Each method returns an unexecuted
 * Call whose JSON response is converted into the named model class, and every call carries the
 * caller's authCode as a query parameter.
 */
package com.calnenia.videoApp.utills;

import com.calnenia.videoApp.pojos.Blog;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.User;
import com.calnenia.videoApp.pojos.details_pojo.CourseDetails;
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Video;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("/v1/users/me")
    Call<User> getUser(@Query("authCode") String authCode, @Query("fcm_id") String fcm_id);


    /**
     * The admission_status and page_size fixed in the path are sent together with the annotated
     * parameters, and Retrofit leaves out any query parameter whose value is null.
     */
    @GET("/v1/courses?admission_status=true&page_size=10")
    Call<EnrolledClass> getEnrolledCourses(@Query("authCode") String authCode, @Query("page_index") String page_index, @Query("app_version") String app_version);

    @GET("/v1/blogs?page_size=10")
    Call<Blog> getBlogs(@Query("authCode") String authCode, @Query("page_index") String page_index, @Query("app_version") String app_version);



    /**
     * {id} is replaced by the id argument, URL-encoded by Retrofit.
     */
    @GET("/v1/courses/{id}/classes")
    Call<CourseDetails> getCourseClasses(@Path("id") String id, @Query("authCode") String authCode, @Query("admission_status") String admission_status, @Query("app_version") String app_version);


    /**
     * stream_urls is sent as the text true or false.
     */
    @GET("/v1/videos/play-video")
    Call<Video> getPlayVideo (@Query("id") String id, @Query("authCode") String authCode,
                             @Query("course_id") String course_id,
                             @Query("section_id") String section_id,
                             @Query("app_version") String app_version,
                             @Query("stream_urls") boolean stream_urls);

    @GET("/v1/assignments/download")
    Call<Download> getAssignmentDownload(@Query("id") String id, @Query("authCode") String authCode,
                                        @Query("course_id") String course_id,
                                        @Query("section_id") String section_id,
                                        @Query("app_version") String app_version);

}
