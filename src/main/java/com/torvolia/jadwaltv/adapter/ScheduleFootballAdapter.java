/*
 * Binds football match items to cards of the item_football layout and makes each card a link to
 * the rounds of its competition. A tap builds a FragmentContainerSchedule whose only argument,
 * "id", is the tapped item's id, and swaps it into content_frame. The context given to the adapter
 * must be a FragmentActivity that holds that frame, because the click handler casts it.
 */
package com.torvolia.jadwaltv.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolia.jadwaltv.R;
import com.torvolia.jadwaltv.fragment.FragmentContainerSchedule;
import com.torvolia.jadwaltv.task.ItemJadwalBola;

import java.util.ArrayList;

/**
 * One card per match. Tapping it opens the rounds of that match's competition in place of the
 * current page.
 */
public class ScheduleFootballAdapter extends RecyclerView.Adapter<ScheduleFootballAdapter.ViewHolder> {

    Context context;
    ArrayList<ItemJadwalBola> arrayList;

    public ScheduleFootballAdapter(Context context, ArrayList<ItemJadwalBola> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_football, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is final so the click listener can read it. The listener is set again on every
        // bind, so a recycled card always opens the match it now shows.
        final ItemJadwalBola item = arrayList.get(position);
        holder.tvLeague.setText(item.league);
        holder.tvDate.setText(item.date);
        holder.tvTime.setText(item.time);
        holder.tvHome.setText(item.homeClub);
        holder.tvAway.setText(item.awayClub);
        holder.tvHomeScore.setText(item.homeScore);
        holder.tvAwayScore.setText(item.awayScore);
        holder.tvChanel.setText(item.chanel);
        // Only an isBigmatch of exactly 1 shows the badge. Any other value hides it with GONE,
        // which, unlike INVISIBLE, also frees its space in the card.
        holder.tvBigmatch.setVisibility(item.isBigmatch == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap makes a new fragment, and replace removes whatever page was in
                // content_frame.
                Fragment fragment = new FragmentContainerSchedule();
                Bundle arg = new Bundle();
                // FootballTest checks that this value arrives at the opened page, for example "7"
                // for a match of competition 7.
                arg.putString("id", item.id);
                fragment.setArguments(arg);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvLeague, tvDate, tvTime, tvHome, tvAway, tvHomeScore, tvAwayScore, tvChanel, tvBigmatch;

        ViewHolder(View view) {
            super(view);
            tvLeague = view.findViewById(R.id.tvLeague);
            tvDate = view.findViewById(R.id.tvDate);
            tvTime = view.findViewById(R.id.tvTime);
            tvHome = view.findViewById(R.id.tvHome);
            tvAway = view.findViewById(R.id.tvAway);
            tvHomeScore = view.findViewById(R.id.tvHomeScore);
            tvAwayScore = view.findViewById(R.id.tvAwayScore);
            tvChanel = view.findViewById(R.id.tvChanel);
            tvBigmatch = view.findViewById(R.id.tvBigmatch);
        }
    }
}
