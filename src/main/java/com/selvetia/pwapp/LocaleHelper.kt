package com.selvetia.pwapp

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    /** Returns the context with the given language's locale, or the saved language's when none is given. */
    fun setLocale(context: Context, language: String? = null): Context {
        val locale = Locale(language ?: PrefsManager.getLanguageCode())
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
