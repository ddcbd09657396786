/*
 * Drives the home screen, a course's details and a teacher's page as a logged-in user, against the
 * shared test backend or, in two tests, against a backend of their own started from an altered
 * copy of the seed. openHome builds the activity, page turns its ViewPager and waits until that
 * page's progress bar is hidden, and list, tabs and visibleTexts read back what is shown. tapRow
 * and followNextActivity carry control to the next screen. onOwnServer swaps three pieces of
 * shared state for the length of its steps and restores them in a finally block: the inherited
 * server field, AppConstants.BASE_URL and RetrofitClient's cached instance. pull feeds raw touch
 * events to the SwipeRefreshLayout.
 */
package com.calnenia.videoApp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.adapters.TeacherAdapter;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.RetrofitClient;
import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onlinehindiclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The home screen's three tabs, a course's details and a teacher's page, as a logged-in user. */
@Config(qualifiers = "h2000dp")
public class HomeTest extends AppTest {
    /**
     * Pager positions of the three home tabs, in the order the first test asserts their titles: My
     * Courses, All Courses, Blog.
     */
    private static final int MINE = 0, OPEN = 1, BLOG = 2;

    /**
     * Like Runnable, but it may throw checked exceptions, so onOwnServer's steps can call pull and
     * other helpers declared to throw Exception.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragments exist and
     * their first requests have been made when it returns.
     */
    private static MainCategoryActivity openHome() {
        return Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
    }

    /** Turns the pager to a page, as a tab tap does, and waits until that page has loaded. */
    private static Fragment page(FragmentActivity screen, int i) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        // The wait below reads the view of the fragment getItem returns, so it relies on getItem
        // giving back the instance the pager shows; a fragment that was never attached keeps a
        // null view and the wait is never met.
        Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
        // A page whose layout has no progressBar counts as loaded as soon as its view exists;
        // otherwise it waits until the bar is hidden or gone.
        idleUntil(() -> f.getView() != null && (f.getView().findViewById(R.id.progressBar) == null
                || f.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE));
        return f;
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Each title is followed by '|', so three tabs give "A|B|C|" with a trailing bar, which is why
     * the expected strings end in '|'.
     */
    private static String tabs(TabLayout tabs) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('|');
        }
        return titles.toString();
    }

    /** Taps the row that shows this text. */
    private static void tapRow(RecyclerView list, String text) {
        // Only attached children are searched, that is, rows currently laid out; a row scrolled
        // out of view is not found even when the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists every text the list shows, so a changed label is easy to spot.
        throw new AssertionError("no row shows " + text + " in\n" + visibleTexts(list));
    }

    /** Pulls the list down from its top as a finger would, and lets go. */
    private static void pull(Fragment page) throws Exception {
        ViewGroup swipe = page.getView().findViewById(R.id.swipeRefreshLayout);
        // Every event shares this down time, and each later event is stamped 20 ms after the one
        // before it, as in a real drag.
        long t = SystemClock.uptimeMillis();
        // Five points: a DOWN at 100, MOVEs to 160, 400 and 900, and an UP at 900. The drag covers
        // 800 px, and the finger rests before lifting.
        float[] ys = {100, 160, 400, 900, 900};
        for (int i = 0; i < ys.length; i++) {
            // The first event is ACTION_DOWN, the last is ACTION_UP, and the three in between are
            // ACTION_MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x stays at 200 throughout, so the gesture is purely vertical; the last argument is
            // the meta state.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0);
            swipe.dispatchTouchEvent(e);
            // Each event goes back to the pool once it has been dispatched, so none is used after
            // recycling.
            e.recycle();
        }
        // No frames are drawn here: end the spinner's animation as its last frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The layout's first two children are taken to be the list and the spinner; whichever of
        // them is not the RecyclerView gets the end call.
        end.invoke(swipe.getChildAt(0) == list(page) ? swipe.getChildAt(1) : swipe.getChildAt(0));
    }

    /** Runs the steps against a backend of their own, started from the seed with this change. */
    private void onOwnServer(Consumer<JsonObject> change, Steps steps) throws Exception {
        // The altered seed goes to a temp file, so the shared seed on disk is never changed.
        File seed = File.createTempFile("seed", ".json");
        // The path is relative to the working directory the tests run in.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // change edits the parsed object in place, before it is written out.
        change.accept(data);
        Files.write(seed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The shared server is kept so the finally block can put it back.
        BackendServer shared = server;
        // Reassigning the inherited field makes every use of server during the steps reach the new
        // backend, for example the base URL built in the teacher row test.
        server = BackendServer.start(seed);
        try {
            // The app builds its requests from this static URL, so it must point at the new server
            // before any screen opens.
            AppConstants.BASE_URL = server.getBaseUrl();
            dropRetrofit();
            steps.run();
        } finally {
            server.stop();
            server = shared;
            AppConstants.BASE_URL = server.getBaseUrl();
            dropRetrofit();
            // The return value of delete is ignored, so a leftover temp file does not fail the
            // test.
            seed.delete();
        }
    }

    /** RetrofitClient keeps the base URL it was first built with: let it build again. */
    private static void dropRetrofit() throws Exception {
        // The field is static, hence the null target in set.
        Field retrofit = RetrofitClient.class.getDeclaredField("retrofitInstance");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    @Test
    public void homeListsSubscriptionsOpenCoursesAndBlog() throws Exception {
        // The login has to be stored before the activity is built, because the home screen's first
        // requests go out during setup.
        storeSeedLogin();
        MainCategoryActivity home = openHome();
        // The tab order fixed here is the one MINE, OPEN and BLOG assume.
        assertEquals("My Courses|All Courses|Blog|", tabs(home.findViewById(R.id.tabs)));
        // visibleTexts ends each text with '\n', so a whole row is matched, title line and
        // start-date line together.
        assertTrue(visibleTexts(list(page(home, MINE))).contains("Hindi Basics\nStart Date :2024-02-01\n"));
        // Open courses: the admitted one and the one whose enrolment ended are left out
        String open = visibleTexts(list(page(home, OPEN)));
        // "Buy Now\nHindi Poetry" is matched as one piece, so a Buy Now label has to be
        // immediately followed by the poetry course's title; this pins the order of the rows.
        assertTrue(open, open.contains("Hindi Grammar Intermediate\n") && open.contains("Buy Now\nHindi Poetry"));
        // endsWith "Free\n" means the last row shown is a free course.
        assertTrue(open, open.contains("Devanagari Alphabet\n") && open.endsWith("Free\n"));
        // Both excluded courses appear in the seed, so their absence shows the list filters them
        // out; the new user in the empty-state test does see the admitted one.
        assertFalse(open, open.contains("Spoken Hindi Basics") || open.contains("Board Exam"));
        // The blog's first page, then its second as the list is scrolled to its end
        Fragment blogPage = page(home, BLOG);
        RecyclerView blog = list(blogPage);
        assertTrue(visibleTexts(blog).startsWith("Hindi tip 1: Greetings\n2024-03-30\nNamaste works"));
        // Position 9 is the tenth row. Reaching it makes the list ask for its next page, which
        // brings the count to 12.
        blog.scrollToPosition(9);
        idleUntil(() -> visibleTexts(blog).contains("Hindi tip 12: Idioms"));
        assertEquals(12, blog.getAdapter().getItemCount());
        // The bottom spinner goes once the pages asked for have come (the end of the list may ask for an empty third)
        idleUntil(() -> blogPage.getView().findViewById(R.id.bottomProgressBar).getVisibility() == View.GONE);
        // A pull reloads it from its first page, and paging starts over
        RecyclerView.Adapter<?> before = blog.getAdapter();
        pull(blogPage);
        idleUntil(() -> blog.getAdapter() != before && blog.getAdapter().getItemCount() == 12);
    }

    @Test
    public void theCourseListPagesAtItsEndAndAPullReloadsItOnceInFiveMinutes() throws Exception {
        // The seed gains 20 courses, each a deep copy of an existing one, so the server has enough
        // courses to fill three pages.
        onOwnServer(seed -> {
            JsonArray courses = seed.getAsJsonArray("courses");
            for (int k = 1; k <= 20; k++) {
                // The second page holds only courses whose enrolment has ended
                JsonObject extra = courses.get(k > 5 && k <= 15 ? 3 : 1).getAsJsonObject().deepCopy();
                // Fresh ids keep the copies apart from the course they were copied from and from
                // each other.
                extra.addProperty("id", "c-extra-" + k);
                // Names run from 1 to 15 for k up to 15, then from 6 to 10 again for k from 16 to
                // 20. For example, k = 20 gives "Extra course 10", the same name as the ended k =
                // 10 copy.
                extra.addProperty("name", "Extra course " + (k > 15 ? k - 10 : k));
                courses.add(extra);
            }
        }, () -> {
            storeSeedLogin();
            Fragment coursesPage = page(openHome(), OPEN);
            RecyclerView courses = list(coursesPage);
            // 8 of the first 10 courses are open, none of the next page's, then the third page's 5
            courses.scrollToPosition(7);
            // 13 = 8 + 0 + 5. The empty second page must still lead on to a third request, or the
            // count would stay at 8.
            idleUntil(() -> courses.getAdapter().getItemCount() == 13);
            // Position 12 is the last of the 13 rows.
            courses.scrollToPosition(12);
            // The row named "Extra course 10" can only be the third page's copy, k = 20, because
            // the k = 10 copy has ended and is filtered out.
            idleUntil(() -> visibleTexts(courses).contains("Extra course 10\n"));
            // Back at its top, a pull reloads it from its first page, and paging starts over
            courses.scrollToPosition(0);
            // SwipeRefreshLayout only starts a refresh when its child cannot scroll up, so the
            // pull waits until nothing is above the first row.
            idleUntil(() -> !courses.canScrollVertically(-1));
            RecyclerView.Adapter<?> before = courses.getAdapter();
            pull(coursesPage);
            idleUntil(() -> courses.getAdapter() != before && courses.getAdapter().getItemCount() == 13);
            // A second pull within five minutes keeps the list
            RecyclerView.Adapter<?> reloaded = courses.getAdapter();
            pull(coursesPage);
            // The spinner stopping is the sign that this refresh has been handled.
            idleUntil(() -> !((SwipeRefreshLayout) coursesPage.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
            // The same adapter instance means no reload happened and the list was left as it was.
            assertSame(reloaded, courses.getAdapter());
        });
    }

    @Test
    public void withoutSubscriptionsTheEmptyStateLeadsToTheCourses() {
        // The new user has no subscriptions, so My Courses comes back empty.
        storeNewUserLogin();
        MainCategoryActivity home = openHome();
        View empty = page(home, MINE).getView().findViewById(R.id.no_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Clicking the empty state moves the pager to All Courses.
        empty.performClick();
        assertEquals(OPEN, home.getViewPager().getCurrentItem());
        // For the seeded user this course is left out of All Courses as already admitted; the new
        // user sees it.
        assertTrue(visibleTexts(list(page(home, OPEN))).contains("Spoken Hindi Basics"));
    }

    @Test
    public void aSubscribedCourseOpensItsTeachersAndATeacherItsClassesAndNotes() {
        storeSeedLogin();
        tapRow(list(page(openHome(), MINE)), "Hindi Basics");
        // The row click starts BatchDetailActivity, and followNextActivity builds it from the
        // intent the app started.
        BatchDetailActivity batch = (BatchDetailActivity) followNextActivity();
        assertEquals("Course Schedule|Course Details|", tabs(batch.findViewById(R.id.tabs)));
        String validity = visibleTexts(batch.findViewById(R.id.validityLayout));
        // The validity block shows both the start and the end of the subscription.
        assertTrue(validity, validity.contains("2024-01-10") && validity.contains("-2099-12-31"));
        WebView about = page(batch, 1).getView().findViewById(R.id.webView);
        // The details tab feeds HTML to its WebView with loadDataWithBaseURL, so the shadow's last
        // call holds the markup.
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.startsWith("<h2>Spoken Hindi Basics</h2>"));
        RecyclerView teachers = page(batch, 0).getView().findViewById(R.id.teachersRecyclerView);
        // Teacher rows load after the page does, so the test waits until both are laid out.
        idleUntil(() -> teachers.getChildCount() == 2);
        assertTrue(visibleTexts(teachers).startsWith("Greetings and Introductions\nBy Meera Joshi\n"));
        tapRow(teachers, "By Rahul Singh");
        // page works on any FragmentActivity, here the teacher screen's own pager, and returns its
        // first tab.
        View teacher = page((TeacherDeatailActivity) followNextActivity(), 0).getView();
        String shown = visibleTexts(teacher);
        // The header shows the teacher's subject and then the name after "By :" on a line of its
        // own.
        assertTrue(shown, shown.startsWith("Everyday Conversation\nBy :\nRahul Singh\n"));
        assertEquals("Live Classes|PDF Notes|", tabs(teacher.findViewById(R.id.tabs)));
        // Both a class title and a note title are found in the same view, so both tabs' lists have
        // loaded.
        assertTrue(shown, shown.contains("At the market\n") && shown.contains("Market phrases\n"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aTeacherRowReusedForATeacherWithoutAPhotoKeepsItsLetter() {
        // without has no thumbnail URL and only a title.
        Teachers withPhoto = new Teachers(), without = new Teachers();
        withPhoto.setTitle("Everyday Conversation");
        // The nanoTime query makes the URL differ on every run, so no earlier request matches it.
        withPhoto.setThumbnailUrl(server.getBaseUrl() + "/files/t-meera.png?row=" + System.nanoTime());
        without.setTitle("Greetings and Introductions");
        // Three items: the photo, the one without a photo, and the same photo again; the click
        // listener does nothing.
        RecyclerView.Adapter rows = new TeacherAdapter(app, Arrays.asList(withPhoto, without, withPhoto), teacher -> { });
        FrameLayout parent = new FrameLayout(app);
        // Two holders of view type 0, made against a detached FrameLayout so that no RecyclerView
        // recycles them on its own.
        RecyclerView.ViewHolder reused = rows.createViewHolder(parent, 0), other = rows.createViewHolder(parent, 0);
        // The row is rebound before its photo arrives; another row asks for the same photo
        rows.bindViewHolder(reused, 0);
        rows.bindViewHolder(reused, 1);
        rows.bindViewHolder(other, 2);
        ImageView photo = other.itemView.findViewById(R.id.teacher_thumb);
        Drawable waiting = photo.getDrawable();
        // The other row's drawable changing from its placeholder shows the shared photo has
        // arrived.
        idleUntil(() -> photo.getDrawable() != waiting);
        // Draining the main looper lets any delivery still aimed at the reused row run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The reused row still shows its TextDrawable, so the late photo was not put into it.
        assertTrue(((ImageView) reused.itemView.findViewById(R.id.teacher_thumb)).getDrawable() instanceof TextDrawable);
    }

    @Test
    public void anOpenCoursesDetailsTellItsEnrolmentStateApart() {
        storeSeedLogin();
        // open stays attached to the home screen, so the second tapRow below can use it after
        // another screen has been opened.
        RecyclerView open = list(page(openHome(), OPEN));
        tapRow(open, "Hindi Poetry Appreciation");
        BatchDetailActivity poetry = (BatchDetailActivity) followNextActivity();
        // A course whose enrolment has not started yet still shows its Buy Now area.
        assertEquals(View.VISIBLE, poetry.findViewById(R.id.buyNowLayout).getVisibility());
        assertTrue(visibleTexts(poetry.findViewById(R.id.expiredLayout)).contains("Enrollment Started at : 2099-01-01"));
        poetry.findViewById(R.id.buyNowBtn).performClick();
        // Buying is refused with the same text the expired area shows.
        assertEquals("Enrollment Started at : 2099-01-01", ShadowToast.getTextOfLatestToast());

        tapRow(open, "Devanagari Alphabet");
        BatchDetailActivity free = (BatchDetailActivity) followNextActivity();
        // A free course hides both Buy Now areas, the top one and the bottom one.
        assertEquals(View.GONE, free.findViewById(R.id.buyNowLayout).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.buyNowLayoutBottom).getVisibility());
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateNoticeOnHomeAndAgainOnCourseDetails() throws Exception {
        // Only the server's reported Android app version is raised; the rest of the seed is
        // unchanged.
        onOwnServer(seed -> seed.addProperty("androidAppVersion", "2.0"), () -> {
            try {
                storeSeedLogin();
                MainCategoryActivity home = openHome();
                // Opening All Courses adds its list request to those of My Courses.
                page(home, OPEN);
                // Each list reply raises it again: let the home's requests end before dismissing it
                Dispatcher requests = ((OkHttpClient) RetrofitClient.buildRetrofit(app).callFactory()).dispatcher();
                // Both running and queued calls must be zero; a queued call would still bring
                // another reply.
                idleUntil(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
                // Replies that have already arrived are handed to the main thread, so the last
                // notice is the latest dialog.
                shadowOf(Looper.getMainLooper()).idle();
                Dialog notice = ShadowDialog.getLatestDialog();
                assertTrue(notice.isShowing());
                assertTrue(visibleTexts(notice.getWindow().getDecorView()).startsWith("Update Available!\n"));
                // OK sends the user to the store; back in the app, a course's details show it again,
                // on their own screen
                ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idleUntil(() -> !notice.isShowing());
                // OK starts an ACTION_VIEW intent for the store.
                assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
                tapRow(list(page(home, MINE)), "Hindi Basics");
                followNextActivity();
                Dialog again = ShadowDialog.getLatestDialog();
                // assertNotSame shows the details screen raised a dialog of its own rather than
                // showing the home screen's again.
                assertNotSame(notice, again);
                assertTrue(again.isShowing());
                assertTrue(visibleTexts(again.getWindow().getDecorView()).startsWith("Update Available!\n"));
            } finally {
                // The notice and its flags are static: leave none for the tests after this one
                BatchDetailActivity.hasPendingNotice = false;
                BatchDetailActivity.pendingNoticeText = null;
                if (ShadowDialog.getLatestDialog() != null) {
                    ShadowDialog.getLatestDialog().dismiss();
                }
            }
        });
    }
}
