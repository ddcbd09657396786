// Stand-in for Bungee, an activity-transition library: sets the calling activity's pending
// transition from the framework's animations (no app resources). The framework slides only to the
// right, so slideRight slides and slideLeft, which would need a leftward slide, fades.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public class Bungee {

    public static void slideLeft(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void slideRight(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
