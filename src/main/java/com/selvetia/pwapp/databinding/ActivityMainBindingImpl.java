/*
 * Shows the loading bar while viewModel.loading is true and hides it otherwise. Dirty bits record
 * what changed: 0x1 for a change in the observed loading LiveData, 0x2 for a new view model.
 * setViewModel and onFieldChange set those bits. executeBindings clears them, re-registers the
 * current model's LiveData and sets the bar's visibility.
 */
package com.selvetia.pwapp.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.selvetia.pwapp.BR;
import com.selvetia.pwapp.MainActivityViewModel;
import com.selvetia.pwapp.R;

/** Binds the loading bar's visibility to viewModel.loading, as the login dialog binds its own. */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The web view is found by its id and placed in slot 2 of the three-slot bindings array.
        // Slots 0 and 1 hold the container and the bar.
        sViewsWithIds.put(R.id.webView, 2);
    }

    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local LiveData field: viewModel.loading.
        super(bindingComponent, root, 1, (FrameLayout) bindings[0], (ProgressBar) bindings[1], (WebView) bindings[2]);
        // Tags are cleared once mapping is done. setRootTag lets the binding be found again from
        // its root view.
        this.container.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The view model bit alone is enough, because executeBindings recomputes the whole
            // state on every pass.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((MainActivityViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MainActivityViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the loading LiveData registered in executeBindings; other ids are not
        // watched.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        MainActivityViewModel viewModel = mViewModel;
        MutableLiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
        // Registering the current loading, or null, moves the observer off any previous model's
        // LiveData.
        updateLiveDataRegistration(0, loading);
        // safeUnbox turns null into false, so a null model or an unset loading hides the bar
        // (GONE, not INVISIBLE).
        boolean isLoading = safeUnbox(loading != null ? loading.getValue() : null);
        this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts with all bits set, so the first pass binds everything.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
