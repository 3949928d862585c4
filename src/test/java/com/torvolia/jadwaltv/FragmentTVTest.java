/*
 * Checks the channel pages reached through the navigation menu. Menu entries 1 to 3 each load
 * their own text file under tv/. Each programme line is "time|title", and a page lists it as the
 * time with " WIB" added, then the title. The tests also check the empty and error messages, the
 * refresh button, and that only some channels offer a streaming action.
 */
package com.torvolia.jadwaltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FragmentTVTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void channelPageListsItsProgrammes() throws Exception {
        // Two programme lines in "time|title" form.
        TestApp.serve(folder.getRoot(), "tv/rcti.txt", "05:00|Seputar iNews\n19:00|Ikatan Cinta\n");
        MainActivity activity = TestApp.launch();
        MainActivityTest.tap(activity, 1);
        ListView lv = activity.findViewById(R.id.lv);
        TestApp.waitFor(() -> lv.getVisibility() == View.VISIBLE);
        // Each line gives two texts, in file order: the time with " WIB" added, then the title.
        assertEquals(Arrays.asList("05:00 WIB", "Seputar iNews", "19:00 WIB", "Ikatan Cinta"), TestApp.texts(lv));
    }

    @Test
    public void emptyAndFailedPagesSayWhyAndRefreshLoadsAgain() throws Exception {
        // The file exists but is empty, so menu entry 2 finds data with no lines in it.
        Path data = TestApp.serve(folder.getRoot(), "tv/sctv.txt", "");
        MainActivity activity = TestApp.launch();
        MainActivityTest.tap(activity, 2);
        TextView tvEmpty = activity.findViewById(R.id.tvEmpty);
        TestApp.waitFor(() -> tvEmpty.isShown());
        assertEquals("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti", tvEmpty.getText().toString());

        // Entry 3's file doesn't exist yet, so its load fails. tvEmpty is looked up again because
        // the new page has its own view.
        MainActivityTest.tap(activity, 3);
        TextView tvError = activity.findViewById(R.id.tvEmpty);
        TestApp.waitFor(() -> tvError.isShown());
        assertEquals("Maaf, terjadi kesalahan memuat data, tekan tombol refresh untuk mengulangi", tvError.getText().toString());

        // Writing the file into the path returned by serve lets the refresh button's reload
        // succeed.
        Files.writeString(data.resolve("tv/metrotv.txt"), "20:00|Metro Hari Ini\n");
        activity.findViewById(R.id.btnRefresh).performClick();
        ListView lv = activity.findViewById(R.id.lv);
        TestApp.waitFor(() -> lv.isShown());
        assertEquals(Arrays.asList("20:00 WIB", "Metro Hari Ini"), TestApp.texts(lv));
    }

    @Test
    public void streamingOnlyForItsChannelsAndLoadsTheStream() throws Exception {
        // No files are needed, since the streaming action depends only on which channel is open.
        TestApp.serve(folder.getRoot());
        MainActivity activity = TestApp.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MainActivityTest.tap(activity, 2);
        // Entry 2's channel adds no streaming action to the toolbar.
        assertNull(toolbar.getMenu().findItem(R.id.action_streaming));

        // Entry 7, the entry that DBUtilityTest checks at index 7, adds the action, and running it
        // starts StreamingActivity.
        MainActivityTest.tap(activity, 7);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_streaming));
        toolbar.getMenu().performIdentifierAction(R.id.action_streaming, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is reused to build the activity, so its "stream" extra is what the
        // WebView loads.
        StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class, intent).setup().get();
        // The WebView is set as the activity's whole content view, which makes it the first child
        // of android.R.id.content.
        WebView webView = (WebView) ((android.view.ViewGroup) streaming.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://putaranbola.com/streaming/view?ch=gtv", shadowOf(webView).getLastLoadedUrl());
    }
}
