/*
 * Drives the football feature end to end through MainActivity. Each test writes a tab-separated
 * football.tsv of match lines placed by day offsets from today, launches the app with TestApp, and
 * waits for fragments and rows to appear before reading their texts. child and list find a nested
 * page fragment by one of its arguments, so the tabs are told apart by "position" and the round
 * pages by "round". Between steps, tests rewrite, move or delete the file so that the next load
 * succeeds, comes back empty or fails, then reload by button or by swipe.
 */
package com.torvolia.jadwaltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.torvolia.jadwaltv.fragment.FragmentContainerSchedule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FootballTest {

    /**
     * TemporaryFolder gives each test a new empty folder and deletes it afterwards, so no test
     * sees another test's data file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A fixtures line: competition, round, day offset, home, away, scores, big match. */
    static String match(String id, String round, int day, String home, String away, String homeScore, String awayScore, String big) {
        // Columns in order: id, league, the constant "id", round, day offset, time, home, away,
        // home score, away score, stadium, channel, big-match flag. For example, match("2", "P3",
        // 0, ...) with empty scores and flag "1" gives league "Liga 2", round P3 today, and two
        // empty columns between the away club and the stadium.
        return String.join("\t", id, "Liga " + id, "id", round, String.valueOf(day), "19:00 WIB", home, away,
                homeScore, awayScore, "Stadion " + home, "Indosiar", big) + "\n";
    }

    /** The view of the child fragment of the current page whose argument key is value. */
    static View child(MainActivity activity, String key, Object value) {
        // Pages are children of the current page's fragment manager, not the activity's. A
        // matching fragment whose view isn't created yet yields null, which callers keep waiting
        // on.
        for (Fragment f : MainActivityTest.page(activity).getChildFragmentManager().getFragments()) {
            // Values are matched with equals on the Bundle value, so an int argument must be
            // passed as an Integer such as 1; the String "1" never matches a putInt argument.
            if (f.getArguments() != null && value.equals(f.getArguments().get(key))) {
                return f.getView();
            }
        }
        return null;
    }

    static RecyclerView list(MainActivity activity, String key, Object value) throws InterruptedException {
        // The method waits for the page and then for at least one laid-out row, so it suits only
        // lists that are expected to fill.
        TestApp.waitFor(() -> child(activity, key, value) != null);
        RecyclerView list = child(activity, key, value).findViewById(R.id.rcView);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    static String date(int day) {
        // Returns the date in LocalDate's ISO year-month-day form, which rows are expected to show
        // for a match at that day offset.
        return LocalDate.now().plusDays(day).toString();
    }

    @Test
    public void tabsListTheMatchesOfTheirDays() throws Exception {
        // Offsets -4, -2, 0, 1, 3 and 4 put matches on both sides of each tab's edges, and only
        // the day-0 match is a big match.
        TestApp.serve(folder.getRoot(), "football.tsv", match("2", "P1", -4, "Old", "Gone", "1", "0", "0")
                + match("2", "P2", -2, "Persib", "Persija", "2", "1", "0")
                + match("2", "P3", 0, "Arema", "Bali", "", "", "1")
                + match("2", "P3", 1, "PSM", "PSIS", "", "", "0")
                + match("2", "P4", 3, "Persik", "Persita", "", "", "0")
                + match("2", "P5", 4, "Later", "Still", "", "", "0"));
        MainActivity activity = TestApp.launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The pager opens on index 1, the tab holding today's matches.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Today's tab holds only the day-0 match: league, the badge (shown because its flag is 1),
        // date, time, the two clubs with their empty scores as empty texts, then the channel.
        assertEquals(Arrays.asList("Liga 2", "BIG MATCH", date(0), "19:00 ", "Arema", "", "Bali", "", "Indosiar"),
                TestApp.texts(list(activity, "position", 1)));
        List<String> recent = TestApp.texts(list(activity, "position", 0));
        // The recent tab reaches back at least to day -2 and includes today's match, but leaves
        // out day -4.
        assertTrue(recent.containsAll(Arrays.asList("Persib", "2", "Persija", "1", "Arema")));
        assertFalse(recent.contains("Old"));
        List<String> upcoming = TestApp.texts(list(activity, "position", 2));
        assertTrue(upcoming.containsAll(Arrays.asList("PSM", "Persik")));
        // The upcoming tab holds days 1 and 3 but leaves out both today and day 4.
        assertFalse(upcoming.contains("Arema") || upcoming.contains("Later"));
    }

    @Test
    public void emptyAndBadDataSayWhyAndSwipeReloads() throws Exception {
        // The day -1 line has "x" as its big-match flag, and no match falls on today.
        Path data = TestApp.serve(folder.getRoot(), "football.tsv", match("2", "P1", -1, "Persib", "Persija", "1", "1", "x")
                + match("2", "P2", 2, "PSM", "PSIS", "", "", "0"));
        MainActivity activity = TestApp.launch();
        TestApp.waitFor(() -> child(activity, "position", 1) != null && child(activity, "position", 0) != null);
        TextView today = child(activity, "position", 1).findViewById(R.id.tvEmpty);
        TextView recent = child(activity, "position", 0).findViewById(R.id.tvEmpty);
        // Both tabs show the message view instead of a list, and the two texts tell an empty
        // window apart from a failed load.
        TestApp.waitFor(() -> today.isShown() && recent.isShown());
        assertEquals("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti", today.getText().toString());
        // Only the tab whose window holds the "x" line reports an error. Today's tab, with nothing
        // in its window, reports that there is no schedule.
        assertEquals("Maaf, terjadi kesalahan memuat data, tekan tombol refresh untuk mengulangi", recent.getText().toString());

        // With the file gone, the refresh button makes today's tab fail too, so its text becomes
        // the recent tab's error text.
        Files.delete(data.resolve("football.tsv"));
        child(activity, "position", 1).findViewById(R.id.btnRefresh).performClick();
        TestApp.waitFor(() -> today.getText().toString().equals(recent.getText().toString()));

        // A valid day-0 line lets the next refresh fill today's list and hide the message.
        Files.writeString(data.resolve("football.tsv"), match("2", "P2", 0, "PSM", "PSIS", "", "", "0"));
        child(activity, "position", 1).findViewById(R.id.btnRefresh).performClick();
        RecyclerView list = list(activity, "position", 1);
        assertTrue(TestApp.texts(list).contains("PSM"));
        assertFalse(today.isShown());

        // The swipe reloads in place: the RecyclerView held from the step before ends up showing
        // the new home club.
        Files.writeString(data.resolve("football.tsv"), match("2", "P2", 0, "Persik", "Persita", "", "", "0"));
        swipe(child(activity, "position", 1));
        TestApp.waitFor(() -> TestApp.texts(list).contains("Persik"));
    }

    /** Pulls the page's list down and lets go, which starts a refresh. */
    static ViewGroup swipe(View page) throws Exception {
        // A down at y 10 and a short move past the touch slop start the drag. The long move to y
        // 600 and the release then pull far enough to ask for a refresh.
        ViewGroup swipe = page.findViewById(R.id.refreshView);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 30, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric draws no frames, so the end of the spinner's animation, which starts the
        // refresh, is run here as a drawn frame would run it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so reflection must open it before it can be called.
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        return swipe;
    }

    @Test
    public void matchTapOpensItsRoundsAtTheSelectedRound() throws Exception {
        // Competition 7 has rounds 1 to 3, and round 3 holds both today's match and one two days
        // ahead.
        TestApp.serve(folder.getRoot(), "football.tsv", match("7", "Round 1", -8, "Arsenal", "Chelsea", "2", "0", "0")
                + match("7", "Round 2", -1, "Everton", "Fulham", "1", "1", "0")
                + match("7", "Round 3", 0, "Liverpool", "Spurs", "", "", "1")
                + match("7", "Round 3", 2, "Leeds", "Wolves", "", "", "0"));
        MainActivity activity = TestApp.launch();
        // The first row of today's tab is the day-0 round-3 match, and tapping it replaces the
        // page with that competition's rounds.
        list(activity, "position", 1).getChildAt(0).performClick();
        TestApp.waitFor(() -> MainActivityTest.page(activity) instanceof FragmentContainerSchedule);
        // The opened page receives the competition id from the tapped row.
        assertEquals("7", MainActivityTest.page(activity).getArguments().getString("id"));
        TextView round = activity.findViewById(R.id.tvRound);
        TestApp.waitFor(() -> round.getText().length() > 0);
        // The page opens on the tapped match's round. That is the last round, so only the
        // previous-round button shows.
        assertEquals("Round 3", round.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPrev).getVisibility());
        // Both round-3 matches are listed. Their empty scores join to " - ", and each stadium
        // comes from its home club.
        assertEquals(Arrays.asList(date(0), "19:00 WIB", "Liverpool", " - ", "Spurs", "Stadion Liverpool", "Indosiar",
                date(2), "19:00 WIB", "Leeds", " - ", "Wolves", "Stadion Leeds", "Indosiar"),
                TestApp.texts(list(activity, "round", "Round 3")));

        // Two steps back from Round 3 reach Round 1, the first round, so the two buttons swap
        // visibility.
        activity.findViewById(R.id.btnPrev).performClick();
        activity.findViewById(R.id.btnPrev).performClick();
        TestApp.waitFor(() -> round.getText().toString().equals("Round 1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPrev).getVisibility());
        // Round 1's score reads "2 - 0", built from the 2 and 0 in its line.
        assertTrue(TestApp.texts(list(activity, "round", "Round 1")).contains("2 - 0"));
    }

    @Test
    public void roundsStartOnTheFirstPageAndOneRoundIsEmpty() throws Exception {
        // Competition 9 has Round A today and Round B three days ahead. Competition 5 has a single
        // match today, in round Final.
        TestApp.serve(folder.getRoot(), "football.tsv", match("9", "Round A", 0, "Roma", "Lazio", "", "", "0")
                + match("9", "Round B", 3, "Milan", "Inter", "", "", "0")
                + match("5", "Final", 0, "Ajax", "PSV", "", "", "0"));
        MainActivity activity = TestApp.launch();
        list(activity, "position", 1).getChildAt(0).performClick();
        TestApp.waitFor(() -> MainActivityTest.page(activity) instanceof FragmentContainerSchedule);
        TextView round = activity.findViewById(R.id.tvRound);
        TestApp.waitFor(() -> round.getText().length() > 0);
        // Round A is the first round, so only the next-round button shows.
        assertEquals("Round A", round.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPrev).getVisibility());

        // Menu entry 0 leads back to the football page, so the second row of today's tab can be
        // tapped.
        MainActivityTest.tap(activity, 0);
        list(activity, "position", 1).getChildAt(1).performClick();
        // The page opened for competition 5 shows the empty message rather than a list.
        TestApp.waitFor(() -> activity.findViewById(R.id.tvEmpty) != null && activity.findViewById(R.id.tvEmpty).isShown());
        assertEquals("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti",
                ((TextView) activity.findViewById(R.id.tvEmpty)).getText().toString());
    }

    @Test
    public void failedRoundsAndRoundPagesReloadOnRefresh() throws Exception {
        // Round A gets twelve matches, one per day starting today, and Round B gets one at day 20.
        StringBuilder round = new StringBuilder();
        for (int day = 0; day < 12; day++) {
            round.append(match("9", "Round A", day, "Home" + day, "Away" + day, "", "", "0"));
        }
        Path data = TestApp.serve(folder.getRoot(), "football.tsv", round + match("9", "Round B", 20, "Milan", "Inter", "", "", "0"));
        MainActivity activity = TestApp.launch();
        RecyclerView today = list(activity, "position", 1);
        // Moving the file away makes the next load fail while keeping the contents for the two
        // copies back.
        Files.move(data.resolve("football.tsv"), data.resolve("saved"));
        today.getChildAt(0).performClick();
        // The tap opens the rounds page, whose first load fails and shows the message view.
        TestApp.waitFor(() -> activity.findViewById(R.id.tvEmpty) != null && activity.findViewById(R.id.tvEmpty).isShown());
        View failed = activity.findViewById(R.id.tvEmpty);
        Files.copy(data.resolve("saved"), data.resolve("football.tsv"));
        // With the file back, the refresh button loads the rounds again, and the round page takes
        // the place of the message.
        activity.findViewById(R.id.btnRefresh).performClick();
        RecyclerView list = list(activity, "round", "Round A");
        assertEquals("Round A", ((TextView) activity.findViewById(R.id.tvRound)).getText().toString());
        assertFalse(failed.isShown());

        View page = child(activity, "round", "Round A");
        Files.delete(data.resolve("football.tsv"));
        // A swipe that fails to load shows the page's error layout and leaves the spinner stopped.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) swipe(page);
        TestApp.waitFor(() -> page.findViewById(R.id.relError).isShown());
        assertFalse(swipe.isRefreshing());

        Files.copy(data.resolve("saved"), data.resolve("football.tsv"));
        // The page's own refresh button recovers it, and the error layout hides once the load
        // succeeds.
        page.findViewById(R.id.btnRefresh).performClick();
        list.scrollBy(0, 5000);
        TestApp.waitFor(() -> !page.findViewById(R.id.relError).isShown());
    }

    @Test
    public void standingsTabShowsTheComputedTable() throws Exception {
        // P1 is a 2-1 home win and P2 a 0-0 draw for the same club playing away, while P3 has no
        // scores yet.
        TestApp.serve(folder.getRoot(), "football.tsv", match("2", "P1", -3, "Persib", "Persija", "2", "1", "0")
                + match("2", "P2", -2, "Arema", "Persib", "0", "0", "0")
                + match("2", "P3", 2, "Persija", "Arema", "", "", "0"));
        MainActivity activity = TestApp.launch();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Index 3 is the standings, not a list page, so no child carries "position" 3. The loading
        // dialog must have been shown and then closed.
        TestApp.waitFor(() -> child(activity, "position", 3) == null && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        WebView webView = (WebView) MainActivityTest.page(activity).getChildFragmentManager().getFragments().stream()
                .map(Fragment::getView).filter(v -> v instanceof WebView).findFirst().get();
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        // The data is checked as it was handed to loadData, still percent-escaped.
        assertTrue(loaded.data.startsWith("<style type='text/css'> table {width:100%25; border:1px solid black;}"));
        assertEquals("text/html", loaded.mimeType);
        // Whitespace is stripped so the check doesn't depend on how the markup is laid out.
        String table = loaded.data.replaceAll("\\s", "");
        // The winning club's row shows two matches: one win, one draw, no loss, goals 2:1, and 4
        // points (three for the win plus one for the draw).
        assertTrue(table, table.contains("<td>1</td><td>Persib</td><td>2</td><td>1</td><td>1</td><td>0</td><td>2:1</td><td>4</td>"));
        // The P2 home side has a draw's 1 point and the P1 loser has none, so the first is listed
        // above the second.
        assertTrue(table.indexOf("Arema") < table.indexOf("Persija"));
    }

    @Test
    public void standingsFailureClosesTheDialog() throws Exception {
        // No data file is served, so the standings load fails.
        TestApp.serve(folder.getRoot());
        MainActivity activity = TestApp.launch();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog closes even on failure, and nothing is loaded into the WebView.
        TestApp.waitFor(() -> !dialog.isShowing());
        WebView webView = (WebView) MainActivityTest.page(activity).getChildFragmentManager().getFragments().stream()
                .map(Fragment::getView).filter(v -> v instanceof WebView).findFirst().get();
        assertNull(shadowOf(webView).getLastLoadData());
    }
}
