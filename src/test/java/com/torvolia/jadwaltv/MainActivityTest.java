/*
 * Robolectric tests that start MainActivity against the stub server on a fresh temporary data
 * folder, then check the drawer menu, the version dialog, channel navigation with its ads and
 * analytics, and back handling. Most tests launch through TestApp.launch, which stores version 4.0
 * so the version dialog stays hidden. The dialog test builds the activity directly so that the
 * dialog does show. Navigation goes through the NavigationView menu using the helpers page and
 * tap. page reads the fragment in content_frame, and tap waits until no fragment transaction is
 * pending.
 */
package com.torvolia.jadwaltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.torvolia.jadwaltv.fragment.FragmentBola;
import com.torvolia.jadwaltv.util.DBUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // TestApp.serve with no files leaves only an empty tv folder, so every channel page and
        // the football file are missing on the stub server. It must run before each launch so that
        // stub.data points at this test's folder.
        TestApp.serve(folder.getRoot());
    }

    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void tap(MainActivity activity, int item) throws InterruptedException {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        // executePendingTransactions returns true while it still ran something, so looping until
        // it returns false lets the fragment switch started by the menu action finish before the
        // caller asserts.
        TestApp.waitFor(() -> !activity.getSupportFragmentManager().executePendingTransactions());
    }

    @Test
    public void startFillsTheMenuOnceAndShowsFootball() throws Exception {
        MainActivity activity = TestApp.launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(17, nav.getMenu().size());
        assertEquals("SEPAKBOLA", nav.getMenu().getItem(0).getTitle().toString());
        assertEquals("DAAITV", nav.getMenu().getItem(16).getTitle().toString());
        TextView tvDate = nav.getHeaderView(0).findViewById(R.id.tvDate);
        assertEquals(new SimpleDateFormat("EEEE, dd MMM yy").format(new Date()), tvDate.getText().toString());
        assertTrue(page(activity) instanceof FragmentBola);
        assertNull(ShadowDialog.getLatestDialog());

        // A second launch in the same test must leave both the menu and the rows from DBUtility at
        // 17, not 34, which shows that the menu is filled only once.
        MainActivity again = TestApp.launch();
        assertEquals(17, ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals(17, new DBUtility(again).queryMenu().size());
    }

    @Test
    public void versionDialogOffersTheUpdateUntilClosed() {
        Context app = RuntimeEnvironment.getApplication();
        // Storing a log but no version makes the dialog show; TestApp.launch, by contrast, stores
        // version 4.0 to hide it. The stored log text is what tvLog is expected to display.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("log", "Jadwal baru").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Versi : 4.0", ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("Jadwal baru", ((TextView) dialog.findViewById(R.id.tvLog)).getText().toString());

        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.torvolia.jadwaltv", intent.getDataString());

        // A back press must leave the dialog open; only btnClose dismisses it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerOpensAndChannelTapShowsItsPage() throws Exception {
        MainActivity activity = TestApp.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View adView = activity.findViewById(R.id.adView);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The drawer slides in scroller steps that advance only in computeScroll, so each check
        // calls it until the drawer reports open.
        TestApp.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(nav);
        });
        assertEquals(View.GONE, adView.getVisibility());

        // Clearing the log here makes the analytics and interstitial checks count only what the
        // two taps below produce.
        ShadowLog.clear();
        tap(activity, 1);
        assertEquals("RCTI", activity.getTitle().toString());
        assertTrue(page(activity) instanceof FragmentTV);
        for (int i = 0; i < 17; i++) {
            assertEquals(i == 1, nav.getMenu().getItem(i).isChecked());
        }
        TestApp.waitFor(() -> {
            drawer.computeScroll();
            return adView.getVisibility() == View.VISIBLE;
        });
        tap(activity, 2);
        assertEquals("SCTV", activity.getTitle().toString());
        String analytics = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(analytics, analytics.contains("view_item Bundle[{open_page=https://www.jadwaltv.net/channel/rcti}]"));
        // The stub interstitial reports shown on every show call, so a count of one over two
        // channel taps means only one of the taps showed the ad.
        assertEquals(1, ShadowLog.getLogsForTag("INTERSTITIAL").stream().filter(l -> l.msg.equals("Ad showed fullscreen content.")).count());
    }

    @Test
    public void backGoesToTheFirstEntryThenToTheBackground() throws Exception {
        MainActivity activity = TestApp.launch();
        tap(activity, 1);
        activity.onBackPressed();
        TestApp.waitFor(() -> page(activity) instanceof FragmentBola);
        assertEquals("SEPAKBOLA", activity.getTitle().toString());
        assertFalse(activity.isFinishing());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // At the first entry, back moves the task to the background instead of finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
