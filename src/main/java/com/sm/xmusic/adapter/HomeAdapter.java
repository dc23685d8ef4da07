package com.sm.xmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sm.xmusic.view.DelegateView;

import java.util.ArrayList;

/**
 * Home grid adapter. Each row is built by its DelegateView; a recycled row only goes to a
 * DelegateView of the same class, since each casts the row's tag to its own holder.
 */
public class HomeAdapter extends ArrayAdapter<DelegateView> {
    private ArrayList<Class<?>> types = new ArrayList<>();

    public HomeAdapter(Context context, int resource, ArrayList<DelegateView> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView);
    }

    @Override
    public int getItemViewType(int position) {
        // The staggered grid also asks for the positions just outside its rows.
        if (position < 0 || position >= getCount()) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        Class<?> type = getItem(position).getClass();
        if (!types.contains(type)) {
            types.add(type);
        }
        return types.indexOf(type);
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }
}
