/*
 * Builds the binding objects for the app's two data-binding layouts, activity_main and
 * dialog_login. getDataBinder accepts a view only when the requested layout id and the root view's
 * tag agree, and it throws otherwise. getLayoutId maps a tag back to its layout id, and
 * convertBrIdToString reads names from an array indexed by the BR ids.
 */
package com.selvetia.pwapp;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selvetia.pwapp.databinding.ActivityMainBindingImpl;
import com.selvetia.pwapp.databinding.DialogLoginBindingImpl;

/** Creates the binding for each of the app's layouts from its root's layout tag. */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The order must match BR: _all is 0 and viewModel is 3, so index 3 gives "viewModel".
     */
    private static final String[] BR_NAMES = {"_all", "textLanguageMain", "userAgent", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
        }
        if (layoutId == R.layout.dialog_login && "layout/dialog_login_0".equals(tag)) {
            return new DialogLoginBindingImpl(component, view);
        }
        // A known layout id with the wrong tag ends here too, rather than returning null.
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Neither layout has several root views, so every id gives null here.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_main_0".equals(tag)) return R.layout.activity_main;
        if ("layout/dialog_login_0".equals(tag)) return R.layout.dialog_login;
        // An unknown tag gives 0, which no layout id uses.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 3, such as -1 or 4, give null instead of an index exception.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
