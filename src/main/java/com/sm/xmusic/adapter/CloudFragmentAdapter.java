/*
 * Supplies a three-tab pager of feature, trending and video pages, with titles read from string
 * resources in that order. getItem builds a new fragment for each position. setPrimaryItem then
 * calls init() on whichever fragment the pager reports as primary. The ViewPager can report the
 * same page more than once, so init() may run repeatedly for one fragment.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sm.xmusic.R;
import com.sm.xmusic.fragment.SoundFeatureFragment;
import com.sm.xmusic.fragment.SoundTrendingFragment;
import com.sm.xmusic.fragment.VideoFragment;

import java.util.ArrayList;

public class CloudFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<String>listtab=new ArrayList<>();
    private Context context;
    /**
     * Holds the most recently created fragment; each getItem call overwrites it.
     */
    private Fragment fragment;
    public CloudFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context=context;
        listtab.add(context.getString(R.string.feature));
        listtab.add(context.getString(R.string.trending));
        listtab.add(context.getString(R.string.video));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Each cast relies on getItem's position mapping (0 feature, 1 trending, 2 video).
        // Changing either the mapping or the tab order without changing the other would throw
        // ClassCastException here.
        if(position==0){
            SoundFeatureFragment  soundFeatureFragment=(SoundFeatureFragment)object;
            soundFeatureFragment.init();
        }
        if(position==1){
            SoundTrendingFragment soundTrendingFragment=(SoundTrendingFragment)object;
            soundTrendingFragment.init();
        }
        if(position==2){
            VideoFragment videoFragment=(VideoFragment) object;
            videoFragment.init();
        }
    }



    @Override
    public Fragment getItem(int position) {

        // There is no default branch. getCount is 3, so the pager only asks for positions 0 to 2.
        switch (position){
            case 0:
                fragment= new SoundFeatureFragment();
                break;
            case 1:
                fragment= new SoundTrendingFragment();
                break;
            case 2:
                fragment=new VideoFragment();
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
        return  listtab.size();
    }
}
