/*
 * Supplies a three-tab pager for the local library: songs, albums and playlists. Tab titles are
 * fixed English strings, and each getItem call creates a fresh fragment for the position. The page
 * count and titles both come from listtab.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sm.xmusic.fragment.AlbumFragment;
import com.sm.xmusic.fragment.PlaylistFragment;
import com.sm.xmusic.fragment.SongsFragment;
import com.sm.xmusic.fragment.SoundFeatureFragment;

import java.util.ArrayList;

public class LocalHomeAdapter extends FragmentPagerAdapter {
    private ArrayList<String> listtab = new ArrayList<>();
    private Context context;
    private Fragment fragment;

    public LocalHomeAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // The order of these titles must match the getItem switch, since both are indexed by the
        // same position.
        listtab.add("Songs");
        listtab.add("Album");
        listtab.add("Playlist");
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                fragment = new SongsFragment();
                break;
            case 1:
                fragment = new AlbumFragment();
                break;
            case 2:
                fragment = new PlaylistFragment();
                break;
            // This branch is only reached for positions past the three tabs, and getCount keeps
            // the pager from asking for those.
            default:
                fragment = new SoundFeatureFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listtab.get(position);
    }

    @Override
    public int getCount() {
        return listtab.size();
    }
}
