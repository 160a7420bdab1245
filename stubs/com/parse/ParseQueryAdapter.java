// Stand-in for ParseUI's ParseQueryAdapter: a list adapter filled from a ParseQuery run in the background.
package com.parse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ParseQueryAdapter<T extends ParseObject> extends BaseAdapter {
    public interface QueryFactory<T extends ParseObject> {
        ParseQuery<T> create();
    }

    private final Context context;
    private final QueryFactory<T> queryFactory;
    private List<T> objects = new ArrayList<>();

    public ParseQueryAdapter(Context context, QueryFactory<T> queryFactory) {
        this.context = context;
        this.queryFactory = queryFactory;
    }

    public Context getContext() {
        return context;
    }

    /** Runs the factory's query; the results replace the items on the main thread (kept as they were on failure). */
    public void loadObjects() {
        // Loads only when called and returns every result at once, while ParseUI's adapter
        // autoloads and pages 25 objects by default.
        queryFactory.create().findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> found, ParseException e) {
                if (e == null) {
                    objects = new ArrayList<>(found);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(getItem(position), convertView, parent);
    }

    /** Default row: the object's id in a TextView. */
    public View getItemView(T object, View v, ViewGroup parent) {
        TextView view = v instanceof TextView ? (TextView) v : new TextView(context);
        view.setText(object.getObjectId());
        return view;
    }
}
