/*
 * Keeps the app's language settings in one private SharedPreferences file; initPrefsManager must
 * run before any other call, because reading the lateinit field earlier throws
 * UninitializedPropertyAccessException.
 */
package com.selvetia.pwapp

import android.content.Context
import android.content.SharedPreferences

object PrefsManager {
    private const val PREFS_NAME = "static_content_language_key"
    private const val LANGUAGE_ID_KEY = "language_iso_code_key"
    private const val APP_LANG = "appLang"
    lateinit var mSharedPreferences: SharedPreferences

    fun initPrefsManager(context: Context) {
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }


     /**
      * Stored under its own key; nothing in this object reads it back.
      */
     fun putLanguageId(langId: Int) {
        mSharedPreferences.edit().putInt(LANGUAGE_ID_KEY, langId).apply()
    }

     fun getLanguageCode(): String {
        // Falls back to "tr" when no code has been saved.
        return mSharedPreferences.getString(APP_LANG, "tr") ?: "tr"
    }

    /**
     * A null code is ignored, so the stored value stays unchanged.
     */
    fun putLanguageCode(languageCode: String?) {
        if (languageCode != null) {
            putString(languageCode, APP_LANG)
        }
    }

    /**
     * Takes the value first and the key second; apply writes to disk in the background.
     */
    private fun putString(value: String, key: String) {
        mSharedPreferences.edit().putString(key, value).apply()
    }
}
