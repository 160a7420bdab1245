/*
 * Data binding mapper with no layouts of its own: its id tables are empty apart from the "_all"
 * name, and collectDependencies points to the library's base-adapters mapper.
 */
package com.pelviza.mintbrowser;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray dataBindingIds = new SparseIntArray(0);

    public static class BrIdHolder {
        public static final SparseArray<String> brNames = new SparseArray<>(2);

        static {
            brNames.put(0, "_all");
        }
    }

    public static class LayoutIdHolder {
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> deps = new ArrayList<>(1);
        deps.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return deps;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // dataBindingIds is empty, so get returns 0 for any layout id and this returns null before
        // the throw can be reached.
        if (dataBindingIds.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag, or one absent from the empty map, gives 0.
        Integer tmpVal = tag == null ? null : LayoutIdHolder.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    @Override
    public String convertBrIdToString(int id) {
        // Id 0 gives "_all"; any other id gives null.
        return BrIdHolder.brNames.get(id);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Follows the same rule as the single-view form, and a null or empty array also returns
        // null.
        if (views == null || views.length == 0 || dataBindingIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
