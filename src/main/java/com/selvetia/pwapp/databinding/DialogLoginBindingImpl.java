/*
 * Binds a login dialog's views to a MainActivityViewModel and a user-agent string, and also stores
 * a language string. The constructor finds the views once. After that, setters and LiveData
 * observers OR bits into a shared dirty mask, and executeBindings snapshots and clears that mask
 * under the instance lock, then updates only the views whose bits are set. Text typed into the
 * username and password fields flows back into the view model's LiveData through two inverse
 * listeners. Clicks on login, register and forgot-password reach view model methods by numeric
 * source id. Click listeners, text watchers and resource-driven visibilities are applied only on
 * passes carrying the full-invalidate bit 0x80, which the constructor sets.
 */
package com.selvetia.pwapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selvetia.pwapp.R;

/**
 * Dirty bits: 0x1 isValid, 0x2 password, 0x4 loading, 0x8 username, 0x10 user agent, 0x40 view
 * model, 0x80 full invalidate. Each LiveData section in executeBindings tests its own bit together
 * with 0xc0, so replacing the view model or invalidating all re-reads every LiveData.
 */
public class DialogLoginBindingImpl extends DialogLoginBinding implements com.selvetia.pwapp.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array built by mapBindings; slots 8 to 24 are
        // filled through this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.verify_view, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.loginView, 10);
        sViewsWithIds.put(R.id.btnResend, 11);
        sViewsWithIds.put(R.id.bgImage, 12);
        sViewsWithIds.put(R.id.guideline, 13);
        sViewsWithIds.put(R.id.backBtn, 14);
        sViewsWithIds.put(R.id.main_view, 15);
        sViewsWithIds.put(R.id.username, 16);
        sViewsWithIds.put(R.id.passwordInputLayout, 17);
        sViewsWithIds.put(R.id.text_language, 18);
        sViewsWithIds.put(R.id.buttons, 19);
        sViewsWithIds.put(R.id.fb, 20);
        sViewsWithIds.put(R.id.tv, 21);
        sViewsWithIds.put(R.id.insta, 22);
        sViewsWithIds.put(R.id.tel, 23);
        sViewsWithIds.put(R.id.link_linear, 24);
    }
    // views
    @NonNull
    private final android.widget.ScrollView rootScrollView;
    // listeners
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback6;

    public DialogLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 25-slot array, one entry per exposed view, using sIncludes and
        // sViewsWithIds; the private constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private DialogLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable slots this binding tracks, matching localFieldId 0 to
        // 3 in onFieldChange and the four registrations in executeBindings; the rest are slots
        // cast to the view fields the superclass holds, in its constructor's order.
        super(bindingComponent, root, 4
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (android.widget.LinearLayout) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[20]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[22]
            , (android.widget.LinearLayout) bindings[24]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.ScrollView) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[15]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[17]
            , (android.widget.ProgressBar) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[23]
            , (android.widget.TextView) bindings[18]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[21]
            , (com.google.android.material.textfield.TextInputLayout) bindings[16]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            );
        // Views that carry binding expressions have their tags cleared once found, and setRootTag
        // then associates the root view with this binding.
        this.forgotPassword.setTag(null);
        this.loginBtn.setTag(null);
        this.logoImage.setTag(null);
        // Slot 0, the root scroll view, is not among the superclass constructor arguments, so this
        // class keeps it in its own field.
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.passwordInput.setTag(null);
        this.progressBar.setTag(null);
        this.registerBtn.setTag(null);
        this.usernameInput.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 2);
        // Each listener carries the source id that _internalCallbackOnClick switches on: 1 for
        // login, 2 for register, 3 for forgot password. They exist before invalidateAll so the
        // first pass can attach them.
        mCallback4 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 1);
        mCallback6 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 3);
        // Replaces the all-ones initial value of mDirtyFlags with the full-invalidate bit and
        // requests the first binding pass.
        invalidateAll();
    }

    /**
     * Assigns 0x80 rather than ORing it in; since every section test in executeBindings includes
     * 0x80, the next pass re-reads all LiveData and resource booleans and reattaches click
     * listeners and text watchers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        // Asks for a later binding pass instead of updating views here, so several setter calls in
        // a row share one executeBindings run.
        requestRebind();
    }

    /**
     * True while any dirty bit remains, that is between a setter or LiveData change and the next
     * executeBindings, which zeroes the mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 2 to setUserAgent, 1 to setTextLanguageMain, 3 to setViewModel;
     * any other id returns false and changes nothing. A value of the wrong type fails the cast
     * with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setUserAgent((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setTextLanguageMain((java.lang.String) variable);
        }
        else if (3 == variableId) {
            setViewModel((com.selvetia.pwapp.MainActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x10 and requests a rebind, but no view update in executeBindings depends on that
     * bit; the stored value is read at click time and passed to onLoginClicked.
     */
    @Override
    public void setUserAgent(@Nullable java.lang.String UserAgent) {
        this.mUserAgent = UserAgent;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Only stores the value: no dirty bit is set, no rebind is requested, and executeBindings does
     * not read mTextLanguageMain.
     */
    @Override
    public void setTextLanguageMain(@Nullable java.lang.String TextLanguageMain) {
        this.mTextLanguageMain = TextLanguageMain;
    }
    /**
     * Bit 0x40 is in every LiveData section mask (0xc1, 0xc2, 0xc4, 0xc8), so a new or null view
     * model makes the next pass re-register observers on its LiveData and refresh every bound
     * view.
     */
    @Override
    public void setViewModel(@Nullable com.selvetia.pwapp.MainActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Called when an observed slot reports a change; localFieldId is the slot number given to
     * updateLiveDataRegistration. Returning true means a rebind is needed, and unknown slots
     * return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsValid((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelUsername((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a whole-value change, sets the slot's bit; any other fieldId is ignored. The
     * three handlers below follow the same rule with bits 0x2, 0x4 and 0x8.
     */
    private boolean onChangeViewModelIsValid(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelIsValid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUsername(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the mask under the lock means changes arriving while views are
        // updated set fresh bits and schedule another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read into locals once so the whole pass works against one view model and user
        // agent even if setters run meanwhile.
        java.lang.String userAgent = mUserAgent;
        java.lang.Boolean viewModelIsValidGetValue = null;
        java.lang.String viewModelPasswordGetValue = null;
        com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelLoadingGetValue = null;
        int showForgotPassViewGone = 0;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
        int showAppLogoViewGone = 0;
        androidx.lifecycle.MediatorLiveData<java.lang.Boolean> viewModelIsValid = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUsername = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = false;
        java.lang.String viewModelUsernameGetValue = null;
        boolean showForgotPass = false;
        boolean showAppLogo = false;
        boolean showReg = false;
        int showRegViewGone = 0;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoading = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsValidGetValue = false;

        // 0xcf covers the four LiveData bits plus 0x40 and 0x80 but not 0x10, so a pass caused
        // only by setUserAgent skips this block.
        if ((dirtyFlags & 0xcfL) != 0) {


            // Example: after setViewModel the mask is 0x40, and 0x40 & 0xc1 is 0x40, nonzero, so
            // isValid is re-read; the other three sections pass their tests the same way.
            if ((dirtyFlags & 0xc1L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isValid
                    viewModelIsValid = viewModel.isValid();
                }
                // Observes the current isValid LiveData in slot 0, replacing any earlier observer
                // there; with a null view model this passes null and the slot stops observing.
                updateLiveDataRegistration(0, viewModelIsValid);


                // A null LiveData or value leaves the Boolean null, which safeUnbox turns into
                // false, so the login button ends up disabled.
                if (viewModelIsValid != null) {
                    // read viewModel.isValid.getValue()
                    viewModelIsValidGetValue = viewModelIsValid.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isValid.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsValidGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsValidGetValue);
            }
            // The password read here is written into passwordInput further down; a null view model
            // or LiveData yields null text.
            if ((dirtyFlags & 0xc2L) != 0) {

                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }


                updateLiveDataRegistration(1, viewModelPassword);


                if (viewModelPassword != null) {
                    // read viewModel.password.getValue()
                    viewModelPasswordGetValue = viewModelPassword.getValue();
                }
            }
            // Loading decides the progress bar: true gives View.VISIBLE, while false or null gives
            // View.GONE.
            if ((dirtyFlags & 0xc4L) != 0) {

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }


                updateLiveDataRegistration(2, viewModelLoading);


                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    viewModelLoadingGetValue = viewModelLoading.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingGetValue);
                // Bits 0x1000 and 0x2000 go only on the local copy and record which branch of the
                // loading condition was taken.
                if((dirtyFlags & 0xc4L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                // read viewModel.loading.getValue() ? View.VISIBLE : View.GONE
                viewModelLoadingViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Same steps as the password section, using slot 3 and bit 0x8 for the username
            // LiveData.
            if ((dirtyFlags & 0xc8L) != 0) {

                if (viewModel != null) {
                    // read viewModel.username
                    viewModelUsername = viewModel.getUsername();
                }


                updateLiveDataRegistration(3, viewModelUsername);


                if (viewModelUsername != null) {
                    // read viewModel.username.getValue()
                    viewModelUsernameGetValue = viewModelUsername.getValue();
                }
            }
        }
        // The three resource booleans are read only on a full invalidate, since nothing else here
        // can change them; each gives VISIBLE when true and GONE when false.
        if ((dirtyFlags & 0x80L) != 0) {


                // read forgotPassword.getResources().getBoolean(R.bool.show_forgot_pass)
                showForgotPass = forgotPassword.getResources().getBoolean(R.bool.show_forgot_pass);
                if(showForgotPass) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }


                // read forgotPassword.getResources().getBoolean(R.bool.show_forgot_pass) ? View.VISIBLE : View.GONE
                showForgotPassViewGone = ((showForgotPass) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read logoImage.getResources().getBoolean(R.bool.show_app_logo)
                showAppLogo = logoImage.getResources().getBoolean(R.bool.show_app_logo);
                if(showAppLogo) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }


                // read logoImage.getResources().getBoolean(R.bool.show_app_logo) ? View.VISIBLE : View.GONE
                showAppLogoViewGone = ((showAppLogo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read registerBtn.getResources().getBoolean(R.bool.show_reg_button)
                showReg = registerBtn.getResources().getBoolean(R.bool.show_reg_button);
                if(showReg) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }


                // read registerBtn.getResources().getBoolean(R.bool.show_reg_button) ? View.VISIBLE : View.GONE
                showRegViewGone = ((showReg) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // The login button's enabled state follows isValid and is refreshed whenever bit 0x1, 0x40
        // or 0x80 is set.
        if ((dirtyFlags & 0xc1L) != 0) {

                loginBtn.setEnabled(androidxDatabindingViewDataBindingSafeUnboxViewModelIsValidGetValue);
        }
        if ((dirtyFlags & 0x80L) != 0) {

            this.forgotPassword.setVisibility(showForgotPassViewGone);
            // Click listeners and text watchers are attached only on full-invalidate passes; later
            // passes leave those already set in place.
            this.forgotPassword.setOnClickListener(mCallback6);
            this.loginBtn.setOnClickListener(mCallback4);
            this.logoImage.setVisibility(showAppLogoViewGone);
            this.registerBtn.setOnClickListener(mCallback5);
            this.registerBtn.setVisibility(showRegViewGone);
            // The watcher's text-change callback runs the inverse listener defined below, pushing
            // username edits into viewModel.username; the password field is wired the same way on
            // the next line.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.usernameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, usernameInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordInputandroidTextAttrChanged);
        }
        // TextViewBindingAdapter.setText leaves the field alone when its text already matches, so
        // writing back what the user just typed neither resets the cursor nor loops through the
        // watcher.
        if ((dirtyFlags & 0xc2L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordInput, viewModelPasswordGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
                // Applies the visibility computed in the loading section on any pass with bit 0x4,
                // 0x40 or 0x80.
                this.progressBar.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameInput, viewModelUsernameGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;
        // userAgent
        java.lang.String userAgent = mUserAgent;



        // The locals above hold the view model and user agent at click time; each case calls its
        // view model method only when a view model is set, so clicks before setViewModel do
        // nothing.
        switch(sourceId) {
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // viewModel.onRegisterClicked()
                    viewModel.onRegisterClicked();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // Login passes the current user agent, which is null if setUserAgent was never
                    // called.
                    viewModel.onLoginClicked(userAgent);
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onForgotPassClicked();
                }
                break;
            }
        }
    }
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener usernameInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies the username field's text into viewModel.username, skipped when the view model or
        // its LiveData is null. The resulting LiveData change sets bit 0x8, and the next pass
        // writes the same text back, which setText ignores.
        @Override
        public void onChange() {
            // Get the (nullable) value from the username input
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(usernameInput);
            com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;
            // Conditionally set the value to the variable viewModel.username
            boolean notEmptyCheck = ((viewModel) != (null));
            if (notEmptyCheck) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUsername = viewModel.getUsername();
                if (viewModelUsername != null) {
                    viewModelUsername.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same flow as the username listener, writing the password field's text into
     * viewModel.password; the change sets bit 0x2 and the rebind leaves the field untouched since
     * its text already matches.
     */
    private androidx.databinding.InverseBindingListener passwordInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Get the (nullable) value from the password input
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordInput);
            com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;
            // Conditionally set the value to the variable viewModel.password
            boolean notEmptyCheck = ((viewModel) != (null));
            if (notEmptyCheck) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = viewModel.getPassword();
                if (viewModelPassword != null) {
                    viewModelPassword.setValue(callbackArg_0);
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
