/*
 * Builds a list fragment whose view is a plain ListView made in code with the framework list id,
 * so ListFragment finds it without a layout file. Each getListView call refreshes the cached
 * listView field, and onDestroyView clears it so the destroyed view is not kept.
 */
package app.browser.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List fragment whose view is a bare list (id android.R.id.list); getListView also keeps the list
 * in listView.
 */
public class BaseListFragment extends ListFragment {
    public ListView listView;
    public AdHolder adHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id has to be android.R.id.list, because ListFragment looks its list up by that id.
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
        listView = super.getListView();
    }

    @Override
    public ListView getListView() {
        ensureList();
        return listView;
    }
}
