/*
 * Search results screen: shows the query left in Constant.keyword by MainActivity as the title and
 * pages the results through SearchHomeAdapter.
 */
package com.sm.xmusic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.sm.xmusic.adapter.SearchHomeAdapter;
import com.sm.xmusic.common.Constant;

public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(Constant.keyword);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_search);
        pager.setAdapter(new SearchHomeAdapter(this, getSupportFragmentManager()));
    }
}
