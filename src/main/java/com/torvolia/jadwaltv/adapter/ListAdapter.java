package com.torvolia.jadwaltv.adapter;

import android.content.Context;

import com.torvolia.jadwaltv.task.ItemJadwalBola;

import java.util.ArrayList;

/**
 * One row per match: its time, then the two clubs and the channels that show it.
 */
public class ListAdapter extends ListTvAdapter {

    public ListAdapter(Context context, ArrayList<ItemJadwalBola> array) {
        super(context, new ArrayList<String>(), new ArrayList<String>());
        for (ItemJadwalBola item : array) {
            time.add(item.time);
            event.add(item.homeClub + " vs " + item.awayClub + "\n" + item.chanel);
        }
    }
}
