/*
 * Supplies the four pages of a home pager: titles come from string resources in the constructor,
 * and getItem creates a new fragment per position. Whenever a page becomes the primary one,
 * setPrimaryItem calls init on the cloud, my-cloud or local fragment at positions 1 to 3, so their
 * loading happens when the tab is shown.
 */
package com.sm.xmusic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sm.xmusic.R;
import com.sm.xmusic.fragment.CloudFragment;
import com.sm.xmusic.fragment.HomeFragment;
import com.sm.xmusic.fragment.LocalHomeFragment;
import com.sm.xmusic.fragment.MyCloudFragment;

import java.util.ArrayList;

public class SoundHomeAdapter extends FragmentPagerAdapter {

    private ArrayList<String> listtab = new ArrayList<>();
    private Context context = null;
    private Fragment fragment = null;

    public SoundHomeAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        listtab.add(context.getString(R.string.home));
        listtab.add(context.getString(R.string.feature));
        listtab.add(context.getString(R.string.favorite));
        listtab.add(context.getString(R.string.my_music));

    }

    /**
     * ViewPager may call this several times for the same page, so init can run more than once. The
     * casts rely on getItem's order; reordering tabs means changing both switches together.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position == 1) {
            CloudFragment cloudFragment=(CloudFragment) object;
            cloudFragment.init();
        }
        if (position == 2) {
            MyCloudFragment myCloudFragment = (MyCloudFragment) object;
            myCloudFragment.init();
        }
        if (position==3){
            LocalHomeFragment localHomeFragment = (LocalHomeFragment) object;
            localHomeFragment.init();
        }
    }

    /**
     * A position outside 0 to 3 matches no case and returns whichever fragment was created last,
     * or null if none was.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new CloudFragment();
                break;
            case 2:
                fragment = new MyCloudFragment();
                break;
            case 3:
                fragment = new LocalHomeFragment();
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
