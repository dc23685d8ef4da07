package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sm.xmusic.R;
import com.sm.xmusic.adapter.LocalHomeAdapter;

/**
 * The "my music" tab: songs, albums and playlists of the device. The pages are set up only once
 * init() has been called.
 */
public class LocalHomeFragment extends Fragment {
    private ViewPager pager;
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager_local);
        if (isLoad) {
            setPages();
        }
    }

    /**
     * May come before the view exists; the pages are then set up in onViewCreated.
     */
    public void init() {
        if (!isLoad) {
            isLoad = true;
            if (pager != null) {
                setPages();
            }
        }
    }

    private void setPages() {
        pager.setAdapter(new LocalHomeAdapter(getActivity(), getChildFragmentManager()));
    }
}
