package com.syvoza.player.amrdiab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The main screen's pages in tab order: tracks, playlist, more singers and settings.
 */
public class PlayerPagerAdapter extends FragmentPagerAdapter {

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TracksFragment();
            case 1:
                return new PlayListFragment();
            case 2:
                return new MoreSingersFragment();
            default:
                // The settings page: the code asks nothing of it beyond its tab.
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
