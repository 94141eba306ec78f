/*
 * Application class that prepares preferences and a localized base context before attachment, then
 * starts analytics in onCreate.
 */
package com.selvetia.pwapp

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.appsflyer.AppsFlyerLib

const val APPS_FLYER_KEY = ""

class App : Application() {

    override fun attachBaseContext(base: Context) {
        PrefsManager.initPrefsManager(base)
        val context = LocaleHelper.setLocale(base)
        super.attachBaseContext(context)
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseAnalytics.init(this)
        // AppsFlyer is initialised and started only when the key is non-empty.
        if (!TextUtils.isEmpty(APPS_FLYER_KEY)) {
            AppsFlyerLib.getInstance().init(APPS_FLYER_KEY, null, this)
            AppsFlyerLib.getInstance().start(this)
        }
    }
}
