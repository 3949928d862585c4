package com.torvolia.jadwaltv;

import android.app.Dialog;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Starts the app as a user does, against the stand-in server on stubs/data (or the folder given
 * with -Dstub.data), and prints what the first screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = FootballTest.list(activity, "position", 1);
        System.out.println("== Title: " + activity.getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog: " + TestApp.texts(dialog.getWindow().getDecorView()));
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder drawer = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            drawer.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("== Drawer: " + drawer);
        System.out.println("== Football, today:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("   " + String.join(" | ", TestApp.texts(list.getChildAt(i))));
        }
    }
}
