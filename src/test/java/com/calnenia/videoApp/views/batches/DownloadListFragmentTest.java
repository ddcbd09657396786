/*
 * Opens a teacher's page for the seeded course and checks its notes tab. A tapped note is saved
 * under AppConstants.appStoragePath, and a second tap opens it through a chooser. An unknown note
 * fails with the server's message and leaves no file. A locked note is refused to the admitted
 * user, while a new user is offered the purchase dialog. openTeacher rebuilds the extras the
 * teacher screen expects, and notesList finds the DownloadListFragment among the tab host's
 * children and waits for the wanted row.
 */
package com.calnenia.videoApp.views.batches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnenia.videoApp.AppTest;
import com.calnenia.videoApp.pojos.EnrolledClass;
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Teachers;
import com.calnenia.videoApp.utills.AppConstants;
import com.calnenia.videoApp.utills.AppPreferences;
import com.calnenia.videoApp.utills.AppUtils;
import com.calnenia.videoApp.views.TeacherDeatailActivity;
import com.onlinehindiclass.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DownloadListFragmentTest extends AppTest {

    @Test
    public void noteDownloadsIntoAppFolderThenOpens() throws Exception {
        storeSeedLogin();
        // Storage permissions are granted up front, so no permission request gets in the way of
        // the download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = openTeacher("c-basics", 0);
        RecyclerView notes = notesList(screen, 0);
        // The file name is built from the note's title and its ids. Deleting it first means a file
        // left by an earlier run cannot pass the check.
        File file = new File(AppConstants.appStoragePath, "Greetings cheat sheet_n-b1c-basicsn-b1.pdf");
        file.delete();

        notes.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> "Greetings cheat sheet Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // ISO-8859-1 maps each byte to one character, so the file's binary content is read without
        // loss; "%PDF" is the header every PDF starts with.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // Once the note has been downloaded, a second tap opens it instead of fetching it again.
        notes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real viewing intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The data URI comes from the app's own content provider rather than being a plain file
        // path.
        assertEquals("com.onlinehindiclass.provider", view.getData().getAuthority());
    }

    @Test
    public void unknownNoteShowsFailureMessage() {
        storeSeedLogin();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = openTeacher("c-basics", 0);
        // A note id the server does not have, with the course and section ids of a real one.
        Download note = new Download();
        note.setDownloadId("n-removed");
        note.setCourseId("c-basics");
        note.setSectionId("t-meera");
        note.setTitle("Removed note");

        // downloadPdf is called directly, with no row to tap.
        AppUtils.downloadPdf(screen, note);
        idleUntil(() -> "Note not found".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No file is left under the name the download would have used.
        assertFalse(new File(AppConstants.appStoragePath, "Removed note_n-removedc-basicsnull.pdf").exists());
    }

    @Test
    public void lockedNoteIsRefusedToAdmittedUserAndOffersPurchaseToOthers() {
        storeSeedLogin();
        // Row 1 of the second tab's list is the locked note the admitted user is refused.
        notesList(openTeacher("c-basics", 0), 1).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Download Not Active!", ShadowToast.getTextOfLatestToast());

        // Storing the new user replaces the seeded login before the page is opened again.
        storeNewUserLogin();
        notesList(openTeacher("c-basics", 0), 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The purchase dialog is the one with the promo code field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.promo_et));
    }

    /** Opens a teacher's page with the extras TeacherDeatailActivity.start gives it, the course fetched as the course list does. */
    private Activity openTeacher(String courseId, int teacherIndex) {
        EnrolledClass course = fetchCourse(courseId);
        // The teacher is looked up in the course details held in AppPreferences, by its index
        // among the schedules.
        Teachers teacher = AppPreferences.getInstance(app).getCourseDetails().getSchedules().get(teacherIndex);
        return open(new Intent(app, TeacherDeatailActivity.class).putExtra("KEY_TEACHER", teacher).putExtra("KEY_ENROLLED", course));
    }

    private static RecyclerView notesList(Activity screen, int position) {
        // The activity's first fragment hosts the tabs, and the notes list lives in one of its
        // child fragments.
        Fragment tabs = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof DownloadListFragment) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // Rows are laid out after the list loads, so the wait lasts until the wanted
                // position has a holder.
                idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list;
            }
        }
        throw new AssertionError("no notes tab");
    }
}
