/*
 * Supplies a three-tab search pager for cloud, video and local results. Titles come from string
 * resources in the same order that getItem creates CloudSearchFragment, VideoSearchFragment and
 * LocalSearchFragment. Each getItem call builds a new fragment, and the count comes from the title
 * list.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sm.xmusic.R;
import com.sm.xmusic.fragment.CloudSearchFragment;
import com.sm.xmusic.fragment.LocalSearchFragment;
import com.sm.xmusic.fragment.VideoSearchFragment;

import java.util.ArrayList;

public class SearchHomeAdapter extends FragmentPagerAdapter {
    private ArrayList<String> list = new ArrayList<>();
    private Context context;

    public SearchHomeAdapter(Context context, FragmentManager fm) {

        super(fm);
        this.context = context;
        list.add(context.getString(R.string.cloud_search));
        list.add(context.getString(R.string.video));
        list.add(context.getString(R.string.local_search));
    }

    /**
     * Holds the last fragment that getItem built. A position outside 0 to 2 would return that
     * previous fragment, or null before the first call, but getCount caps positions at 2.
     */
    private Fragment fragment;

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                fragment = new CloudSearchFragment();
                break;
            case 1:
                fragment = new VideoSearchFragment();
                break;
            case 2:
                fragment = new LocalSearchFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position);
    }
}
