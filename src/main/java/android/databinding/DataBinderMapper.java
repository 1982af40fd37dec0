/*
 * Gives data binding the one layout it knows, map_layout: a root view of that layout tagged
 * "layout/map_layout_0" gets a MapLayoutBindingImpl, and that tag maps back to the layout id.
 */
package android.databinding;

import android.view.View;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.databinding.MapLayoutBindingImpl;

/**
 * Maps the app's data binding layouts to their bindings, as DataBindingUtil asks.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // The layout id and the view's tag must both match; any other layout or tag yields null.
        if (layoutId == R.layout.map_layout && "layout/map_layout_0".equals(view.getTag())) {
            return new MapLayoutBindingImpl(bindingComponent, view);
        }
        return null;
    }

    /**
     * No layout here binds several root views, so this returns null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/map_layout_0".equals(tag) ? R.layout.map_layout : 0;
    }

    String convertBrIdToString(int id) {
        // Only id 0 has a name, "_all"; every other id gives null.
        return id == 0 ? "_all" : null;
    }
}
