/*
 * Exercises the WebViewClient and WebChromeClient that MainActivity installs on its web view.
 * Their callbacks are called directly through Robolectric shadows with hand-made requests, errors,
 * file-chooser params and permission requests. Tests cover page-finished handling and
 * local-storage scripts, and URL overriding for outside links, reload, login and logout. They also
 * cover analytics events, error handling, the page's share bridge, file choosing with the camera
 * permission, pop-up windows, full-screen views and back navigation. Permission answers are fed
 * back as the activity result the system permission dialog would return.
 */
package com.selvetia.pwapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class WebViewTest : AppRun() {
    /**
     * A main-frame GET request with a user gesture, enough for the clients to decide on its URL
     * alone.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun MainActivity.client(): WebViewClient = shadowOf(webView()).webViewClient
    private fun MainActivity.chrome(): WebChromeClient = shadowOf(webView()).webChromeClient
    /**
     * Returns whether the client took over the URL; true means the web view must not load it
     * itself.
     */
    private fun MainActivity.open(url: String) = client().shouldOverrideUrlLoading(webView(), request(url))
    private fun MainActivity.lastScript() = shadowOf(webView()).lastEvaluatedJavascript
    /**
     * Drains the started-for-result queue until an intent with the given action turns up, so
     * earlier unrelated starts are skipped and consumed.
     */
    private fun MainActivity.startedForResult(action: String) = generateSequence { shadowOf(this).nextStartedActivityForResult }
        .firstOrNull { it.intent.action == action }?.intent

    /** Answers the permission request as the system's dialog does. */
    private fun MainActivity.answerPermissions(vararg results: Int) {
        val asked = startedForResult(PackageManager.ACTION_REQUEST_PERMISSIONS)!!
        // The results go back in the same order as the permissions asked, 0 for granted and -1 for
        // denied.
        shadowOf(this).receiveResult(asked, Activity.RESULT_OK, Intent(asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
    }

    @Test
    fun finishedPageEndsLoadingWritesStorageAndOpensTheLaunchUrl() {
        // One launch URL on the site and one elsewhere: the site's URL loads in the web view, and
        // the other opens in an outside app.
        for (url in listOf("$site/promo", "https://elsewhere.example/news")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("url", url)
            val activity = started(intent)
            val page = WebView(activity)
            // A separate WebView is passed so the cookie script can be read from it, apart from
            // the activity's own web view.
            activity.client().onPageFinished(page, "$site/tr")
            assertEquals(View.VISIBLE, activity.webView().visibility)
            assertEquals(false, activity.model.loading.value)
            assertEquals("window.localStorage.setItem('cookies_accepted', 'true');", shadowOf(page).lastEvaluatedJavascript)
            if (url.startsWith(site)) assertEquals(url, activity.loadedUrl())
            else assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun builderLoginLoadsTheBareSiteAndWritesAuthorizationDataOnce() {
        serveConfig("isBuilderLogin" to true)
        saveCredentials("ada", "lovelace")
        val activity = started()
        // With isBuilderLogin, saved credentials load the bare site plus the redirect path,
        // without the language segment.
        assertEquals("$site/account", activity.loadedUrl())
        val data = """{"userName":"ada","redirectUrl":"/account"}"""
        // The script callback is answered after each page finish, but only one reload may follow.
        repeat(2) {
            activity.client().onPageFinished(activity.webView(), activity.loadedUrl())
            assertEquals("window.localStorage.setItem('authorizationData', '$data');", activity.lastScript())
            shadowOf(activity.webView()).lastEvaluatedJavascriptCallback.onReceiveValue(null)
        }
        assertEquals(1, shadowOf(activity.webView()).reloadInvocations)
    }

    @Test
    fun linksOpenOutsideReloadLogInOrOut() {
        saveCredentials("ada", "lovelace")
        val activity = started()
        // Links outside the site are taken over and handed to another app.
        assertTrue(activity.open("https://t.me/channel"))
        assertEquals("https://t.me/channel", shadowOf(activity).nextStartedActivity.dataString)

        // Loading another page first makes the reload of the main page after TRY_AGAIN visible,
        // and no outside app is started.
        activity.webView().loadUrl("$site/elsewhere")
        assertTrue(activity.open(TRY_AGAIN))
        assertEquals("$site/tr", activity.loadedUrl())
        assertNull(shadowOf(activity).nextStartedActivity)

        assertTrue(activity.open("$site/page?IsMobile=false"))
        assertFalse(activity.open("$site/page?IsMobile=true"))

        // The logout URL is left to load, but it clears the saved credentials and builder data and
        // opens a dialog that can't be cancelled.
        assertFalse(activity.open("$site/Account/LogOut"))
        assertNull(prefs.getString("credentials", null))
        assertNull(activity.model.builderLoginData)
        assertFalse(activity.loginDialog()!!.isCancelable)
        activity.loginDialog()!!.dismiss()
        // The login URL is taken over and shows the dialog again.
        assertTrue(activity.open("$site/Account/Login"))
        assertTrue(activity.loginDialog()!!.isAdded)

        // A scheme that no installed app handles is dropped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(activity.open("unknown-scheme://page"))
    }

    @Test
    fun loginAndRegisterActionsSendAnalyticsEvents() {
        val activity = started()
        for ((action, event) in listOf("login" to "login", "register" to "sign_up")) {
            // The action query marks a finished login or register; a script's callback is answered
            // first with "null", then with the user JSON encoded as a JSON string.
            assertTrue(activity.open("$site/done?action=$action"))
            idle()
            val callback = shadowOf(activity.webView()).lastEvaluatedJavascriptCallback
            callback.onReceiveValue("null")
            callback.onReceiveValue("\"{\\\"userName\\\":\\\"ada\\\"}\"")
            // The event is login or sign_up, with the user name sent as user_name.
            assertEquals("$event Bundle[{user_name=ada}]", ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg)
        }
    }

    @Test
    fun lookupErrorOnTheSiteShowsTheOfflinePageAndOtherErrorsAreRecorded() {
        val activity = started()
        val recorded = FirebaseCrashlytics.getInstance().recorded
        val before = recorded.size
        // A host lookup failure on the site loads the bundled offline page for the current
        // language, which links back through TRY_AGAIN, and nothing is recorded.
        activity.client().onReceivedError(activity.webView(), request("$site/tr"), error(WebViewClient.ERROR_HOST_LOOKUP))
        assertEquals("file:///android_asset/no_connection/tr/index.html", activity.loadedUrl())
        assertTrue(activity.assets.open("no_connection/tr/index.html").reader().readText().contains(TRY_AGAIN))
        assertEquals(before, recorded.size)

        // A timeout elsewhere and an HTTP 500 on the site are each recorded once.
        activity.client().onReceivedError(activity.webView(), request("https://elsewhere.example/x"), error(WebViewClient.ERROR_TIMEOUT))
        activity.client().onReceivedHttpError(activity.webView(), request("$site/x"),
            WebResourceResponse("text/html", "utf-8", 500, "Server Error", emptyMap(), null))
        assertEquals(before + 2, recorded.size)
    }

    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    }

    @Test
    fun pageShareMessageOpensTheShareSheet() {
        val activity = started()
        // The page reaches the app through a JavaScript interface named Android; a share message
        // opens a chooser wrapping an intent with the text as EXTRA_TEXT.
        val android = shadowOf(activity.webView()).getJavascriptInterface("Android") as JavaScriptShareInterface
        android.receiveMessage("""{"action":"share","text":"Look at this"}""")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Params for an image chooser; capture decides between the gallery path and the camera path.
     */
    private fun chooser(capture: Boolean) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    @Test
    fun fileChooserReturnsThePickedImageOrCaptureAndWebPermissionsAreAskedThenSettled() {
        val activity = started()
        var picked: Array<Uri>? = null
        activity.chrome().onShowFileChooser(activity.webView(), { picked = it }, chooser(false))
        val gallery = shadowOf(activity).nextStartedActivityForResult
        // The gallery path passes the picked URI back through the callback as a one-element array.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals("content://media/1", picked!!.single().toString())

        // Capture: a refused camera answers the page with nothing; an allowed one takes the picture.
        for (allowed in listOf(false, true)) {
            picked = arrayOf()
            activity.chrome().onShowFileChooser(activity.webView(), { picked = it }, chooser(true))
            // Capture asks for permissions with CAMERA first; the answer gives CAMERA granted or
            // denied, and the second permission denied.
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.first())
            activity.answerPermissions(if (allowed) 0 else -1, -1)
            idle()
            val camera = activity.startedForResult(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera result carries no data, yet the allowed run must pass exactly one URI to
            // the page, and the refused run must not.
            if (allowed) shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
            else assertNull(camera)
            assertEquals(allowed, picked?.size == 1)
        }

        // Only the site's pages get the camera, once the user has allowed it, and nothing else starts.
        val granted = mutableMapOf<String, MutableList<List<String>>>()
        fun request(origin: String) = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            // Grant and deny both append to the origin's list, deny appending an empty one, so the
            // list shows each answer and how often it came.
            override fun grant(resources: Array<String>) { granted.getOrPut(origin) { mutableListOf() } += resources.toList() }
            override fun deny() { granted.getOrPut(origin) { mutableListOf() } += emptyList<String>() }
        }
        val before = shadowOf(activity).lastRequestedPermission
        // A page from another origin is denied at once, and no permission is asked of the system.
        activity.chrome().onPermissionRequest(request("https://elsewhere.example"))
        assertEquals(listOf(emptyList<String>()), granted["https://elsewhere.example"])
        assertEquals(before, shadowOf(activity).lastRequestedPermission)
        activity.chrome().onPermissionRequest(request(site))
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The site's request waits for the user's answer before it is granted.
        assertNull(granted[site])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.answerPermissions(0)
        idle()
        // The pending request is cleared once settled, and granting it starts no camera activity.
        assertNull(activity.permissionRequest)
        assertEquals(listOf(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)), granted[site])
        assertNull(activity.startedForResult(MediaStore.ACTION_IMAGE_CAPTURE))
    }

    @Test
    fun popUpOpensInAFullScreenDialogAndCustomViewsGoFullScreen() {
        val activity = started()
        // The pop-up's WebView is handed back through the WebViewTransport in the message, and the
        // callback returns true to say a window was made.
        val transport = activity.webView().WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(activity.chrome().onCreateWindow(activity.webView(), false, true, message))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val popUp = transport.webView
        // Inside the pop-up, outside schemes are taken over and started in another app.
        assertTrue(shadowOf(popUp).webViewClient.shouldOverrideUrlLoading(popUp, request("whatsapp://send?text=hi")))
        assertEquals("whatsapp://send?text=hi", shadowOf(activity).nextStartedActivity.dataString)
        // Shown again, so that closing the pop-up's window can be seen to dismiss the dialog.
        dialog.show()
        shadowOf(popUp).webChromeClient.onCloseWindow(popUp)
        assertFalse(dialog.isShowing)

        val video = View(activity)
        var hidden = false
        activity.chrome().onShowCustomView(video) { hidden = true }
        // A custom view is added to the activity's decor view and removed on hide, which also
        // calls the callback passed with it.
        assertEquals(activity.window.decorView, video.parent)
        assertNotNull(activity.chrome().defaultVideoPoster)
        activity.chrome().onHideCustomView()
        assertNull(video.parent)
        assertTrue(hidden)
    }

    @Test
    fun backGoesBackInTheWebViewFirst() {
        val activity = started()
        // Back goes back in the web view while it can; only when it can't does the activity
        // finish.
        shadowOf(activity.webView()).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(activity.webView()).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
