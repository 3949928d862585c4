/*
 * Checks DBUtility against a Robolectric application context. Seeding the channels gives a fixed
 * 17-entry menu and stores 6 under isFirst in the "first" preferences. insertFavorite then appends
 * favorites after the seeded entries.
 */
package com.torvolia.jadwaltv;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torvolia.jadwaltv.util.DBUtility;
import com.torvolia.jadwaltv.util.ItemMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBUtilityTest {

    /**
     * Only chanel and link are set; the rest of the ItemMenu keeps its defaults.
     */
    static ItemMenu item(String chanel, String link) {
        ItemMenu item = new ItemMenu();
        item.chanel = chanel;
        item.link = link;
        return item;
    }

    @Test
    public void channelsAndFavoritesComeBackInOrderAndSetTheFlag() {
        Context context = RuntimeEnvironment.getApplication();
        DBUtility db = new DBUtility(context);
        db.insertChanel();
        ArrayList<ItemMenu> menu = db.queryMenu();
        assertEquals(17, menu.size());
        assertEquals("bola", menu.get(0).link);
        assertEquals("GLOBAL TV", menu.get(7).chanel);
        assertEquals("https://www.jadwaltv.net/channel/gtv", menu.get(7).link);
        assertEquals("http://www.dokitv.com/jadwal-daaitv", menu.get(16).link);
        assertEquals(6, context.getSharedPreferences("first", Context.MODE_PRIVATE).getInt("isFirst", 0));

        // The preferences are cleared before the favorites are written, so the final read returns
        // 6 only if insertFavorite stores isFirst itself; otherwise it would return the default 0.
        context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().clear().commit();
        ArrayList<ItemMenu> favorites = new ArrayList<>();
        favorites.add(item("RCTI", "https://www.jadwaltv.net/channel/rcti"));
        favorites.add(item(null, "skipped"));
        favorites.add(item("BOLA", "bola"));
        db.insertFavorite(favorites);
        menu = db.queryMenu();
        // 17 seeded entries plus 2. The item with a null chanel is dropped, while BOLA is kept
        // even though entry 0 already has the link "bola".
        assertEquals(19, menu.size());
        assertEquals("RCTI", menu.get(17).chanel);
        assertEquals("BOLA", menu.get(18).chanel);
        assertEquals(6, context.getSharedPreferences("first", Context.MODE_PRIVATE).getInt("isFirst", 0));
    }
}
