/*
 * Sends login and registration events to two analytics services. AppsFlyer is reached through its
 * shared instance. Firebase Analytics is reached through the object below, which holds its
 * instance once init has run. Each event carries the user name.
 */
package com.selvetia.pwapp

import android.app.Application
import android.content.Context
import androidx.core.os.bundleOf
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

/** The app's Firebase Analytics, set up at start. */
object FirebaseAnalytics {
    /**
     * Stays null until init runs, so logEvent calls made before then are dropped without an error.
     */
    private var analytics: com.google.firebase.analytics.FirebaseAnalytics? = null

    fun init(app: Application) {
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(app)
    }

    internal fun logEvent(event: String, userName: String) {
        // The user name goes under the user_name key of the event's parameters.
        analytics?.logEvent(event, bundleOf("user_name" to userName))
    }
}

fun sendLoginComplete(context: Context, userName: String) {
    AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN,
        mapOf<String, Any>(AFInAppEventParameterName.CUSTOMER_USER_ID to userName))
}

fun sendRegistrationComplete(context: Context, userName: String) {
    AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION,
        mapOf<String, Any>(AFInAppEventParameterName.CUSTOMER_USER_ID to userName))
}

/**
 * "login" and "sign_up" are the Firebase event names for these two events.
 */
fun sendLoginCompleteFA(context: Context, userName: String) = FirebaseAnalytics.logEvent("login", userName)

fun sendRegistrationCompleteFA(context: Context, userName: String) = FirebaseAnalytics.logEvent("sign_up", userName)
