package app.browser.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List fragment under the names the lists call: a list (id android.R.id.list) filled from an
 * adapter, with item clicks passed to onListItemClick.
 */
public class BaseListFragment extends a.b.g.a.c0 {
    public ListView listView;
    public AdHolder adHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    public void ensureList() {
        listView = b();
    }

    public void setListAdapter(ListAdapter adapter) {
        a(adapter);
    }

    public ListView getListView() {
        ensureList();
        return listView;
    }

    @Override
    public void a(ListView l, View v, int position, long id) {
        onListItemClick(l, v, position, id);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
