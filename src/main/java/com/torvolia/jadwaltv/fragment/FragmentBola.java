/*
 * Builds the football screen as a ViewPager of child fragments, with a TabLayout titled from
 * titles. The pager's adapter makes one fragment per title. The last title always gets the
 * standings, and every earlier index gets a FragmentListJadwal told its index through the
 * "position" argument. The tabs and the pager open on index 1.
 */
package com.torvolia.jadwaltv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torvolia.jadwaltv.R;

/**
 * The football page: one tab per date window of FragmentListJadwal, then the standings. It opens
 * on position 1, the default range.
 */
public class FragmentBola extends Fragment {

    /**
     * The length of this array sets the tab count and decides which index is the standings. With
     * four titles, that is index 3.
     */
    String[] titles = {"Hasil", "Hari Ini", "Akan Datang", "Klasemen"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_bola, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabs = view.findViewById(R.id.tabs);
        // The child fragment manager keeps the pages nested in this fragment. FootballTest looks
        // them up there by their "position" argument.
        viewPager.setAdapter(new BolaAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(1);
        return view;
    }

    /**
     * Positions 0 to 2 are FragmentListJadwal with that "position" argument; the last is
     * KlasemenFragment.
     */
    class BolaAdapter extends FragmentPagerAdapter {

        public BolaAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == titles.length - 1) {
                return new KlasemenFragment();
            }
            Fragment fragment = new FragmentListJadwal();
            Bundle arg = new Bundle();
            arg.putInt("position", position);
            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
