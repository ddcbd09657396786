package com.calnenia.videoApp.utills;

public class AppConstants {
   /**
    * Built once when the class first loads, from AppVolleyController.getInstance() at that moment.
    */
   public static final String appStoragePath =
            AppVolleyController.getInstance().getExternalFilesDir(null).getAbsolutePath() +"/" +"Example_Institute";

    public static final String[] supportNumbers = new String[]{"+910000000001","+910000000002","011-00000003"};
}
