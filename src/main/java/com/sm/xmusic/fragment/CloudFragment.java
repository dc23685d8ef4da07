package com.sm.xmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sm.xmusic.R;
import com.sm.xmusic.adapter.CloudFragmentAdapter;

/**
 * The "feature" tab: featured, trending and video pages. The pages are set up only once init()
 * has been called.
 */
public class CloudFragment extends Fragment {
    private ViewPager pager;
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager_cloud);
        // Every page exists before it can be selected, so CloudFragmentAdapter.setPrimaryItem
        // only reaches pages that have been created.
        pager.setOffscreenPageLimit(2);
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
        pager.setAdapter(new CloudFragmentAdapter(getActivity(), getChildFragmentManager()));
    }
}
