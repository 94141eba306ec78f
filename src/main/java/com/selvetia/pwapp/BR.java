package com.selvetia.pwapp;

/** Ids of the bindable variables, as DialogLoginBindingImpl uses them. */
public class BR {
    public static final int _all = 0;
    public static final int textLanguageMain = 1;
    public static final int userAgent = 2;
    public static final int viewModel = 3;
}
