/*
 * Declares the dialog_login binding. It holds a final reference to each of the login dialog's 24
 * views, all set once by the constructor. It also holds three bindable variables: the user agent,
 * the language text and the view model. Their setters are left to subclasses so they can mark
 * bindings dirty. inflate builds the layout through ViewDataBinding with the default component.
 */
package com.selvetia.pwapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selvetia.pwapp.MainActivityViewModel;
import com.selvetia.pwapp.R;

/** The binding of dialog_login, in the form that DialogLoginBindingImpl extends. */
public abstract class DialogLoginBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton backBtn;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView bgImage;
    @NonNull
    public final com.google.android.material.button.MaterialButton btnResend;
    @NonNull
    public final android.widget.LinearLayout buttons;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton fb;
    @NonNull
    public final android.widget.TextView forgotPassword;
    /**
     * A ConstraintLayout Guideline only positions its siblings and draws nothing.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideline;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton insta;
    @NonNull
    public final android.widget.LinearLayout linkLinear;
    @NonNull
    public final com.google.android.material.button.MaterialButton loginBtn;
    @NonNull
    public final android.widget.ScrollView loginView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView logoImage;
    @NonNull
    public final android.widget.LinearLayout mainView;
    /**
     * passwordInput holds the typed text, and passwordInputLayout below wraps it.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText passwordInput;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout passwordInputLayout;
    /**
     * This is the dialog's own bar, separate from the one of the same name in ActivityMainBinding.
     */
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final com.google.android.material.button.MaterialButton registerBtn;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton tel;
    @NonNull
    public final android.widget.TextView textLanguage;
    @NonNull
    public final com.google.android.material.appbar.MaterialToolbar toolbar;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton tv;
    /**
     * username is the TextInputLayout wrapper, not the text. The typed name is in usernameInput.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout username;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText usernameInput;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout verifyView;

    /**
     * The three fields are written by subclass setters. Only the user agent and the view model
     * have getters here, so the language text is read only by the binding classes.
     */
    @Bindable
    protected String mUserAgent;
    @Bindable
    protected String mTextLanguageMain;
    @Bindable
    protected MainActivityViewModel mViewModel;

    protected DialogLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
            androidx.appcompat.widget.AppCompatImageButton backBtn,
            androidx.appcompat.widget.AppCompatImageView bgImage,
            com.google.android.material.button.MaterialButton btnResend,
            android.widget.LinearLayout buttons,
            androidx.appcompat.widget.AppCompatImageButton fb,
            android.widget.TextView forgotPassword,
            androidx.constraintlayout.widget.Guideline guideline,
            androidx.appcompat.widget.AppCompatImageButton insta,
            android.widget.LinearLayout linkLinear,
            com.google.android.material.button.MaterialButton loginBtn,
            android.widget.ScrollView loginView,
            androidx.appcompat.widget.AppCompatImageView logoImage,
            android.widget.LinearLayout mainView,
            com.google.android.material.textfield.TextInputEditText passwordInput,
            com.google.android.material.textfield.TextInputLayout passwordInputLayout,
            android.widget.ProgressBar progressBar,
            com.google.android.material.button.MaterialButton registerBtn,
            androidx.appcompat.widget.AppCompatImageButton tel,
            android.widget.TextView textLanguage,
            com.google.android.material.appbar.MaterialToolbar toolbar,
            androidx.appcompat.widget.AppCompatImageButton tv,
            com.google.android.material.textfield.TextInputLayout username,
            com.google.android.material.textfield.TextInputEditText usernameInput,
            androidx.constraintlayout.widget.ConstraintLayout verifyView) {
        // The subclass decides the local field count, which is the number of observed values it
        // will register.
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.bgImage = bgImage;
        this.btnResend = btnResend;
        this.buttons = buttons;
        this.fb = fb;
        this.forgotPassword = forgotPassword;
        this.guideline = guideline;
        this.insta = insta;
        this.linkLinear = linkLinear;
        this.loginBtn = loginBtn;
        this.loginView = loginView;
        this.logoImage = logoImage;
        this.mainView = mainView;
        this.passwordInput = passwordInput;
        this.passwordInputLayout = passwordInputLayout;
        this.progressBar = progressBar;
        this.registerBtn = registerBtn;
        this.tel = tel;
        this.textLanguage = textLanguage;
        this.toolbar = toolbar;
        this.tv = tv;
        this.username = username;
        this.usernameInput = usernameInput;
        this.verifyView = verifyView;
    }

    /**
     * Abstract, so the implementation can record the change and schedule a rebind along with
     * storing the value.
     */
    public abstract void setUserAgent(@Nullable String userAgent);

    @Nullable
    public String getUserAgent() {
        return mUserAgent;
    }

    public abstract void setTextLanguageMain(@Nullable String textLanguageMain);

    public abstract void setViewModel(@Nullable MainActivityViewModel viewModel);

    @Nullable
    public MainActivityViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // The mapper above builds DialogLoginBindingImpl when the inflated root carries the
        // layout/dialog_login_0 tag, and throws otherwise. A null root skips attaching.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_login, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
