/*
 * Covers MainActivity's start-up against StubServer. The normal path fetches the config, opens the
 * login dialog and loads the main page. When the server is down a retry is offered, and a newer
 * version in the served config leads to the update path. A notification that launched or later
 * reached the activity is reported. The server can be stopped and restarted, and its config
 * overridden, before launch.
 */
package com.selvetia.pwapp

import android.content.Intent
import android.webkit.WebView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppRun() {
    @Test
    fun startLoadsConfigOpensLoginAndMainPage() {
        val activity = started()
        assertEquals("$site/tr", activity.loadedUrl())
        assertTrue(activity.loginDialog()!!.isAdded)
    }

    @Test
    fun noConnectionOffersRetryThatAsksAgain() {
        // With the server stopped the config request fails, so the retry text appears in the
        // activity's own view tree.
        server.stop()
        val activity = launch().get()
        val retry = RuntimeEnvironment.getApplication().getString(R.string.retry)
        waitFor { findText(activity.window.decorView, retry) != null }
        // The server must be back before retry is clicked, since retry asks for the config again.
        startServer()
        findText(activity.window.decorView, retry)!!.performClick()
        waitFor { activity.loadedUrl() != null }
        assertEquals("$site/tr", activity.loadedUrl())
    }

    @Test
    fun newerVersionDownloadsApkAndStartsInstaller() {
        // Version 4 is above the installed 3 that ConfigTest checks, so start-up downloads the APK
        // and the activity finishes.
        serveConfig("version" to 4)
        val activity = launch().get()
        waitFor { activity.isFinishing }
        // Without the install permission the unknown-sources settings open on top of the installer.
        val install = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("content://com.betkanyon.pwapp.provider/apk/update.apk", install.data.toString())
        // The downloaded file must match files/app.apk from the data folder byte for byte.
        assertArrayEquals(File(data(), "files/app.apk").readBytes(), File(activity.externalCacheDir, "update.apk").readBytes())
    }

    @Test
    fun launchNotificationIsReportedAndTokenSentAfterLogin() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notificationId", "n7").putExtra("clientId", "c1")
        saveCredentials("ada", "lovelace")
        val controller = launch(intent)
        waitFor { server.received["UpdateClientAppData"] != null }
        // The launch intent's notificationId and clientId are posted once, as JSON, to
        // Client/UpdatePushNotificationState.
        assertEquals(listOf("""{"notificationId":"n7","clientId":"c1"}"""), server.received["UpdatePushNotificationState"])
        // The token body carries a 36-character token of hex digits and dashes, as a UUID string
        // has, plus the logged-in username.
        assertTrue(server.received["UpdateClientAppData"]!!.single().matches(Regex(""".*"token":"[0-9a-f-]{36}".*"username":"ada".*""")))

        // A notification tapped while the app runs is reported, and its link opens.
        controller.newIntent(Intent(intent).putExtra("notificationId", "n8").putExtra("url", "$site/promo"))
        waitFor { server.received["UpdatePushNotificationState"]!!.size == 2 }
        assertEquals("""{"notificationId":"n8","clientId":"c1"}""", server.received["UpdatePushNotificationState"]!!.last())
        val activity = controller.get()
        // The notification's link opens only once a page finishes, so a finished load is
        // simulated.
        shadowOf(activity.webView()).webViewClient.onPageFinished(WebView(activity), "$site/tr")
        assertEquals("$site/promo", activity.loadedUrl())
    }
}
