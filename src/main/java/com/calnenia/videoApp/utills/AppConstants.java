package com.calnenia.videoApp.utills;

public class AppConstants {
   /**
    * Built once when the class first loads, from AppVolleyController.getInstance() at that moment.
    */
   public static final String appStoragePath =
            AppVolleyController.getInstance().getExternalFilesDir(null).getAbsolutePath() +"/" +"Example_Institute";

    // The backend's base; tests and the start command point it at the stand-in
    public static String BASE_URL = "https://api.learning.example";
    // The prefix of a video's watch page
    public static String WATCH_URL = "https://www.youtube.com/watch?v=";

    public static final String[] supportNumbers = new String[]{"+910000000001","+910000000002","011-00000003"};
}
