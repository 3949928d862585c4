package com.torvolia.jadwaltv;

import static org.junit.Assert.assertEquals;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startListsChannels() throws Exception {
        TestApp.serve(folder.getRoot());
        MainActivity activity = TestApp.launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(17, nav.getMenu().size());
    }
}
