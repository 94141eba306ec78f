/*
 * Declares the activity_main binding. It holds final references to the container, the loading bar
 * and the web view, each set once in the constructor. It also holds the view model variable in
 * mViewModel. setViewModel is left to the subclass so it can mark its bindings dirty and rebind.
 */
package com.selvetia.pwapp.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selvetia.pwapp.MainActivityViewModel;

/** The binding of activity_main: the container, the web view and the loading bar. */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final WebView webView;

    @Bindable
    protected MainActivityViewModel mViewModel;

    /**
     * _localFieldCount tells the base class how many observed fields to track; the subclass passes
     * 1, for the loading LiveData.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout container, ProgressBar progressBar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    /**
     * Implementations store the model and schedule a rebind, so the views follow the new model's
     * loading value.
     */
    public abstract void setViewModel(@Nullable MainActivityViewModel viewModel);

    @Nullable
    public MainActivityViewModel getViewModel() {
        return mViewModel;
    }
}
