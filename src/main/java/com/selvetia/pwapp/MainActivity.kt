/*
 * Hosts the site at Config.webViewUrl in one WebView and connects it to native login, notification
 * extras, file upload, camera capture, media permissions, full-screen video, pop-up windows and
 * APK install. onCreate first registers the two result launchers, binds the view model, attaches
 * LiveData observers and stores any notification or link extras, then configures the WebView. Page
 * navigation passes through the WebViewClient: shouldOverrideUrlLoading sends login, logout,
 * register and external links to dialogs, the view model or other apps, and onPageFinished opens a
 * pending link and writes storage values. Fields such as filePathCall, imageUrl, intentUrl and
 * loginDialog are set by one callback and read by a later one, so each reader clears them once
 * used. Saved credentials are one concatenated string in private preferences, split by a stored
 * username length.
 */
package com.selvetia.pwapp

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.selvetia.pwapp.databinding.ActivityMainBinding
import com.github.kittinunf.fuel.core.HttpException
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A single activity holds the WebView for its whole life; every dialog, pop-up window and external
 * intent starts from here and returns here.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Single-Uri upload callback answered by the FILE_CHOOSER_RESULT_CODE branch of
     * onActivityResult, then set to null so it is answered once.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Callback from onShowFileChooser; WebView expects it to be answered once, so every consumer
     * (permission result, capture result, onActivityResult) calls onReceiveValue and then nulls
     * it.
     */
    private var filePathCall: ValueCallback<Array<Uri>>? = null
    private lateinit var binding: ActivityMainBinding
    /**
     * Latest request stored by onPermissionRequest or onPermissionRequestCanceled; it is not
     * private, so code given this activity can reach it.
     */
    var permissionRequest: PermissionRequest? = null
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var captureResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Lazy because getSharedPreferences needs the context, which exists only after the activity is
     * attached; the file name is the package name.
     */
    private val prefs by lazy {
        getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }
    /**
     * Stored under "count"; it is the split point between username and password in the saved
     * credentials string, and -1 means no user.
     */
    private var usernameLength: Int
        get() = prefs.getInt("count", -1)
        set(value) {
            prefs.edit {
                putInt("count", value)
            }
        }
    /**
     * Link to open once, taken from the launch or new intent and cleared by onPageFinished after
     * use.
     */
    private var intentUrl: String? = null
    /**
     * When externalCacheDir is null, for example with external storage unavailable, the factory
     * gets File("") instead.
     */
    internal val model: MainActivityViewModel by viewModels {
        ViewModelFactory.Splash(externalCacheDir ?: File(""))
    }

    private var loginDialog: LoginDialog? = null
    /**
     * MediaStore row created just before the camera starts; the capture launcher hands it to the
     * file chooser on success.
     */
    private var imageUrl: Uri? = null


    /**
     * Rebuilds the user from one string: with "ann" and "xy" stored as "annxy" and count 3,
     * substring(0, 3) gives "ann" and substring(3) gives "xy".
     */
    private fun getSavedUser(): User? {
        val credentials = prefs.getString("credentials", null)
        return if (credentials != null) {
            // Relies on setUser writing count and credentials together, so a stored string always
            // has a matching length beside it.
            val username = credentials.substring(0, usernameLength)
            val pass = credentials.substring(usernameLength)
            User(
                username,
                pass
            )
        } else null
    }

    /**
     * With null, count becomes -1 and putString(null) removes the key, so getSavedUser returns
     * null afterwards.
     */
    private fun setUser(user: User?) {
        usernameLength = user?.username?.length ?: -1
        prefs.edit {
            putString("credentials", user?.run {
                this.username + this.pass
            })
        }
    }

    /**
     * One-time guard for the builder-login reload in onPageFinished; without it each reload would
     * finish, write storage and reload again.
     */
    private var isReloaded = false

    /**
     * The base context passes through LocaleHelper.setLocale first, so resources this activity
     * resolves come from the returned context.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.setLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers must be registered before the activity reaches STARTED, so they come
        // before any view or observer setup.
        initRequestLauncher()
        initCaptureResultLauncher()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.viewModel = model
        binding.lifecycleOwner = this
        // After recreation the fragment manager restores a shown dialog but not this field, so the
        // reference is looked up again by tag.
        if (savedInstanceState != null) {
            loginDialog =
                supportFragmentManager.findFragmentByTag(LOGIN_DIALOG_TAG) as LoginDialog?
        }

        // Each emitted file is handed to installApk, which finishes the activity.
        model.installApk.observe(this) {
            installApk(it)
        }

        // Only a true value acts; false leaves the WebView as it is.
        model.login.observe(this) {
            if (it)
                openWebView()
        }

        // getSavedUser is checked before setUser(it), so it reflects the user stored before this
        // login: a known user loads the main page, otherwise the current page is reloaded with
        // cleared history. A null value, as set on logout, dismisses nothing and stores no user.
        model.loginSuccess.observe(this) {
            if (it != null) loginDialog?.dismiss()
            if (getSavedUser() != null) {
                loadMainPage()
            } else {
                if (binding.webView.canGoBack()) binding.webView.clearHistory()
                binding.webView.reload()
            }
            setUser(it)

            // Asks for the messaging token after every change and passes it to the view model; the
            // listener is bound to this activity's lifecycle.
            FirebaseMessaging.getInstance().token.addOnSuccessListener(this) {
                model.sendFireBaseToken(it)
            }
        }

        val bundle = intent.extras

        // The link is copied before removal so that later reads of this intent no longer see it.
        intentUrl = bundle?.getString("url")

        if (!intentUrl.isNullOrEmpty())
            intent.removeExtra("url")

        // The notification body is stored before readNotification so that call can find it.
        saveNotificationBody(bundle)

        model.readNotification()

        // Errors are shown only while a login dialog with a view exists; the snackbar is attached
        // to that dialog's view and moved to the top.
        model.showError.observe(this) {
            loginDialog?.apply {
                val view = this.view ?: return@apply
                if (!it.isNullOrEmpty()) {
                    val snack = Snackbar.make(view, it, Snackbar.LENGTH_LONG)
                    // The cast assumes the snackbar's view sits in a FrameLayout; gravity is
                    // changed on the same params object and set back.
                    val params = snack.view.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP
                    snack.view.layoutParams = params
                    snack.show()
                }
            }
        }

        // EventObserver passes the retry action to showNoInternetSnack, which runs it when Retry
        // is tapped.
        model.noInternet.observe(this, EventObserver {
            showNoInternetSnack(it)
        })

        // The dialog is dismissed first so the registration page is visible under no overlay;
        // forgotPassword below follows the same order.
        model.register.observe(this) {
            if (it) {
                loginDialog?.dismiss()
                loadRegisterPage()
            }
        }

        model.forgotPassword.observe(this) {
            if (it) {
                loginDialog?.dismiss()
                loadForgotPage()
            }
        }

        // The WebView is configured last, after all observers exist, so events from its first load
        // reach them.
        initWebView()

    }

    /**
     * The WebView resumes before super.onResume, while onPause below pauses it after
     * super.onPause.
     */
    override fun onResume() {
        binding.webView.onResume()
        super.onResume()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        saveNotificationBody(intent.extras)
        model.readNotification()
        // getStringExtra gives null when the new intent has no link, which also drops any link
        // still pending from before.
        intentUrl = intent.getStringExtra("url")
        // The link opens when the page finishes, as at launch.
        if (!intentUrl.isNullOrEmpty()) binding.webView.reload()
    }

    /** Keeps the notification that the extras name until readNotification reports it. */
    private fun saveNotificationBody(bundle: Bundle?) {
        // Nothing is stored without a non-empty notification id; clientId may be null.
        if (bundle != null) {
            val notId = bundle.getString(NOTIFICATION_ID_KEY)
            val clientId = bundle.getString(CLIENT_ID_KEY)
            if (!notId.isNullOrEmpty()) {
                DataTransferObject.setNotificationBody(
                    NotificationBody(
                        notId,
                        clientId
                    )
                )
            }
        }
    }

    /**
     * Handles results from both the file chooser's capture request and web permission requests.
     */
    private fun initRequestLauncher() {
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
                val keys = grantResults.keys.toTypedArray()
                // handlePermissionResult runs on the main thread after every result, whichever
                // request caused it.
                lifecycleScope.launch(Dispatchers.Main) {
                    handlePermissionResult(this@MainActivity)
                }
                // Only the file chooser's capture asks for storage too.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE in keys) {
                    // The storage answer is not checked; only the camera grant decides between
                    // taking a picture and answering the chooser with null.
                    if (grantResults[Manifest.permission.CAMERA] == true) dispatchTakePictureIntent()
                    else {
                        filePathCall?.onReceiveValue(null)
                        filePathCall = null
                    }
                }
            }
    }

    /**
     * On RESULT_OK the chooser receives the prepared MediaStore URI, or null if creating it
     * failed; any other result answers null.
     */
    private fun initCaptureResultLauncher() {
        captureResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    filePathCall?.onReceiveValue(imageUrl?.let { arrayOf(it) })
                    filePathCall = null
                } else {
                    filePathCall?.onReceiveValue(null)
                    filePathCall = null
                }
            }
    }


    /**
     * Reports a completed login with the user name read from the page's authorizationData.
     */
    private fun getUserLoginData(response: String?) {
        // The script gives "null" when no authorization data is stored.
        response?.takeIf { it != "null" }?.let { resp ->
            run {
                // evaluateJavascript returns the stored string as a JSON literal:
                // "\"{\\\"userName\\\":\\\"ann\\\"}\"" loses every backslash and then its outer
                // quotes, leaving {"userName":"ann"}.
                val userString =
                    resp.replace("\\\\".toRegex(), "").run { substring(1, length - 1) }

                // JSONObject throws JSONException on malformed input; optString gives "" when
                // userName is absent.
                val data = JSONObject(userString)
                val name = data.optString("userName")
                // Both report calls receive the same name.
                sendLoginComplete(this@MainActivity, name)
                sendLoginCompleteFA(this@MainActivity, name)
             }
        }
    }


    private fun initWebView() {
        binding.webView.isSoundEffectsEnabled = true
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = true
            // The suffix becomes part of the user agent later passed to LoginDialog and
            // checkAndLogin.
            settings.userAgentString += " AndroidApp MobApp"
            // Multiple-window support is what makes the WebView call onCreateWindow in the chrome
            // client.
            settings.setSupportMultipleWindows(true)
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            settings.mediaPlaybackRequiresUserGesture = false
            settings.useWideViewPort = true
            // The same flag also makes loadMainPage reload right after loading.
            if (BuildConfig.NEED_RELOAD) {
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true
                settings.displayZoomControls = false
            }
            settings.allowContentAccess = true
            // Exposes the interface as window.Android; the listener injected in onPageFinished
            // calls its receiveMessage.
            addJavascriptInterface(JavaScriptShareInterface(this@MainActivity), "Android")
            // The main view never uses the cache, unlike pop-up windows, which use
            // LOAD_CACHE_ELSE_NETWORK.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.acceptCookie()
        cookieManager.setAcceptCookie(true)
        // Runs on each activity creation; removal is asynchronous and the empty callback ignores
        // its result.
        cookieManager.removeAllCookies { }
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)
        WebView.setWebContentsDebuggingEnabled(false)
        binding.webView.webChromeClient = getChromeClient()
        binding.webView.webViewClient = object : WebViewClient() {

            // Runs after every finished load, including reloads and the offline page, so the work
            // below repeats per page.
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.webView.apply {
                    visibility = View.VISIBLE
                }
                // A site link loads in this WebView, another http or https link opens in an
                // outside app, and anything else is dropped; the link is cleared in every case.
                intentUrl?.takeIf { it.isNotEmpty() }?.let {
                    if (isSiteUrl(it)) {
                        binding.webView.loadUrl(it)
                    } else if (URLUtil.isNetworkUrl(it)) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    }
                    intentUrl = null
                }
                // Re-injected on every page; each message posted to the parent window reaches
                // Android.receiveMessage as a JSON string.
                view?.loadUrl("javascript:(function() {" +
                        "window.parent.addEventListener ('message', function(event) { " +
                        "Android.receiveMessage(JSON.stringify(event.data));" +
                        "});" +
                        "})()")

                // Loading ends before the storage writes, which are asynchronous and carry no
                // result callback.
                model.endLoading()
                view?.evaluateJavascript(
                    "window.sessionStorage.setItem('ApplicationType', '11');",
                    null
                )
                view?.evaluateJavascript(
                    "window.localStorage.setItem('ApplicationType', '11');",
                    null
                )
                view?.evaluateJavascript(
                    "window.localStorage.setItem('cookies_accepted', 'true');",
                    null
                )
                // In builder mode the stored login data is written to localStorage, then the page
                // reloads once so it starts with that data.
                if (Config.isBuilderLogin && model.builderLoginData != null) {
                    view?.evaluateJavascript(
                        "window.localStorage.setItem('authorizationData', '${model.builderLoginData}');"
                    ) {
                        if (!isReloaded) {
                            isReloaded = true
                            binding.webView.reload()
                        }
                    }
                }

            }

            // Checks run in a fixed order: non-web schemes, listed hosts, paths for login and
            // logout, the IsMobile flag, the action parameter, and finally the default, which lets
            // the WebView load.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri = request?.url
                Log.d("URL-> ", uri.toString())
                // isValidUrl rejects schemes such as tel: or intent:, so these go to an outside
                // app; with no handler the exception is swallowed and the load is still cancelled.
                if (!URLUtil.isValidUrl(uri.toString()) && uri.toString() != TRY_AGAIN) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }

                // Matching is by substring, so any host containing one of these fragments is
                // opened outside the WebView.
                uri?.host?.apply {
                    when {
                        contains("t.me") || contains("telegram.me") || contains("whatsapp") || contains(
                            "wa.me"
                        ) ||
                                contains("instagram") || contains("fb") || contains("facebook") ||
                                contains("youtube") || contains("resolve") || contains("mailto") -> {
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                            return true
                        }
                        // A host equal to try_again reloads the main page instead of navigating.
                        equals("try_again") -> {
                            reLoadMainPage()
                            return true
                        }
                    }
                }

                // The case-sensitive "Login" check comes first, so such paths open the dialog and
                // the load is cancelled.
                uri?.path?.apply {
                    when {
                        contains(
                            "Login"
                        ) -> {
                            val loginDialog =
                                LoginDialog.newInstance(binding.webView.settings.userAgentString)
                            loginDialog.showNow(supportFragmentManager, LOGIN_DIALOG_TAG)

                            this@MainActivity.loginDialog = loginDialog
                            return true
                        }
                        // Returns false so the WebView still loads the logout URL after local
                        // state is cleared; setting loginSuccess to null also reaches the observer
                        // in onCreate, which finds no saved user and reloads.
                        contains("LogOut", true) || uri.getQueryParameter("action")
                            ?.contains("logout", true) == true -> {
                            view?.evaluateJavascript(
                                "javascript:localStorage.removeItem('authorizationData');",
                                null
                            )
                            setUser(null)
                            model.loginSuccess.value = null
                            model.username.value = ""
                            model.password.value = ""
                            model.clearCookies()
                            model.builderLoginData = null
                            val loginDialog =
                                LoginDialog.newInstance(binding.webView.settings.userAgentString)
                            loginDialog.showNow(supportFragmentManager, LOGIN_DIALOG_TAG)
                            // isCancelable is set only after showNow, since showing attaches the
                            // dialog.
                            loginDialog.isCancelable = false
                            this@MainActivity.loginDialog = loginDialog
                            return false
                        }
                        "pwap://try_again" == this -> {
                            loadMainPage()
                            return true
                        }
                    }
                }
                // A present, non-empty IsMobile that is not "true" (case-insensitive) cancels the
                // load: IsMobile=false or IsMobile=0 stops here, IsMobile=True goes on.
                if (uri != null) {
                    val isMobile = uri.getQueryParameter("IsMobile")
                    if (isMobile != null && isMobile.isNotEmpty() && !isMobile.toBoolean()) return true
                }
                // For register or login actions the load is cancelled and the stored
                // authorizationData is read and reported instead.
                uri?.getQueryParameter("action")?.apply {
                    when (this) {
                        "register" -> {
                            runOnUiThread {
                                view?.evaluateJavascript("javascript:window.localStorage.getItem('authorizationData')") {
                                    getUserRegData(it)
                                }
                            }
                            return true
                        }
                        "login" -> {
                            runOnUiThread {
                                view?.evaluateJavascript("javascript:window.localStorage.getItem('authorizationData')") {
                                    getUserLoginData(it)
                                }
                            }
                            return true
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // HTTP error responses are only recorded, with status 0 when there is no response; the
            // page itself is left as the server sent it.
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val code = errorResponse?.statusCode ?: 0
                val url = request?.url
                val description = errorResponse?.reasonPhrase
                val headers = errorResponse?.responseHeaders
                FirebaseCrashlytics.getInstance().recordException(
                    HttpException(
                        code,
                        "url=$url description=$description headers=$headers"
                    )
                )
            }

            // From M on, lookup failures and timeouts on URLs containing Config.webViewUrl switch
            // to the bundled offline page; other errors are recorded.
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val url = request?.url?.toString() ?: ""
                    if ((error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP || error?.errorCode == WebViewClient.ERROR_TIMEOUT) &&
                        url.contains(Config.webViewUrl)
                    ) {
                        val noConnection = "file:///android_asset/no_connection/" + model.language
                        val page = "$noConnection/index.html"
                        binding.webView.loadUrl(page)
                        return

                    }
                    val code = error?.errorCode ?: 0
                    FirebaseCrashlytics.getInstance().recordException(
                        HttpException(
                            code,
                            "url=${request?.url} description=${error?.description} headers=${request?.requestHeaders}"
                        )
                    )
                }
                // The default implementation forwards main-frame errors to the deprecated overload
                // below.
                super.onReceivedError(view, request, error)
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // The SDK check keeps the deprecated overload from handling again errors forwarded
                // by the newer one on M and above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if ((errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) && (failingUrl ?: "").contains(
                            Config.webViewUrl
                        )
                    ) {
                        val noConnection = "file:///android_asset/no_connection/" + model.language
                        val page = "$noConnection/index.html"
                        binding.webView.loadUrl(page)
                        return
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }

        // Opens a non-cancelable login dialog only when none is held, so repeated true values do
        // not stack dialogs.
        model.showVerifyView.observe(this) { isShow ->
            if (isShow && loginDialog == null) {
                LoginDialog.newInstance(binding.webView.settings.userAgentString).apply {
                    showNow(supportFragmentManager, LOGIN_DIALOG_TAG)
                    isCancelable = false
                    loginDialog = this
                }
            }
        }
    }

    /**
     * Handles full-screen video, file choosing, pop-up windows and web permission requests for the
     * main WebView.
     */
    private fun getChromeClient(): WebChromeClient {
        return object : WebChromeClient() {

            /**
             * The callback, view and saved orientation and UI flags hold full-screen state between
             * show and hide.
             */
            private var customViewCallback: CustomViewCallback? = null
            private var customView: View? = null
            var originalOrientation: Int = 0
            var originalSystemUiVisibility: Int = 0
            /**
             * Gives the poster only while a full-screen view exists, otherwise null.
             */
            override fun getDefaultVideoPoster(): Bitmap? {
                return if (customView == null) {
                    null
                } else BitmapFactory.decodeResource(
                    applicationContext.resources,
                    R.drawable.video_poster
                )
            }

            /**
             * Undoes onShowCustomView in reverse: removes the view, restores the saved flags and
             * orientation, then tells WebView the view is hidden.
             */
            override fun onHideCustomView() {
                (this@MainActivity.window.decorView as FrameLayout).removeView(this.customView)
                this.customView = null
                this@MainActivity.window.decorView.systemUiVisibility =
                    this.originalSystemUiVisibility
                requestedOrientation = this.originalOrientation
                this.customViewCallback?.onCustomViewHidden()
                this.customViewCallback = null
            }

            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                // A second show while one is displayed hides the current one and ignores the new
                // one.
                if (this.customView != null) {
                    onHideCustomView()
                    return
                }
                this.customView = view
                this.originalSystemUiVisibility =
                    this@MainActivity.window.decorView.systemUiVisibility
                this.originalOrientation = requestedOrientation
                this.customViewCallback = callback
                (this@MainActivity.window.decorView as FrameLayout).addView(
                    this.customView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // Immersive full-screen flags hide the status and navigation bars while the video
                // fills the decor view.
                this@MainActivity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
            }

            /**
             * Returning true makes this code answer filePathCallback; capture goes through the
             * permission launcher and the camera, other picks through a system image chooser.
             */
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Replaces any callback still unanswered from an earlier chooser.
                filePathCall = filePathCallback
                if (fileChooserParams?.isCaptureEnabled == true) {
                    requestPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                } else {
                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "image/*"
                    startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE_5
                    )
                }
                return true
            }

            /**
             * Creates the pop-up WebView in a full-screen dialog and returns it through
             * WebViewTransport; sendToTarget hands it to the opener and true reports the window
             * was created.
             */
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                val newWebView = WebView(this@MainActivity)
                newWebView.settings.apply {
                    allowFileAccess = true
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    userAgentString += " AndroidApp MobApp"
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    setSupportMultipleWindows(true)
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                    cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                }
                val dialog = Dialog(
                    this@MainActivity,
                    R.style.FullScreenDialog
                )
                dialog.setContentView(newWebView)
                dialog.show()
                newWebView.webChromeClient = DialogWebChromeClient(dialog)
                newWebView.webViewClient = DialogWebViewClient(this@MainActivity, dialog)
                // Dismissing the dialog destroys its WebView.
                dialog.setOnDismissListener {
                    newWebView.destroy()
                    newWebView.stopLoading()
                }
                (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
                resultMsg.sendToTarget()
                return true
            }


            /**
             * Requests from origins failing isSiteUrl are denied; others are mapped to Android
             * permissions, where resources with no mapping are dropped.
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onPermissionRequest(request: PermissionRequest) {
                if (!isSiteUrl(request.origin.toString())) {
                    request.deny()
                    return
                }
                permissionRequest = request
                val permissionList: MutableList<String> = ArrayList()
                for (r in request.resources) {
                    val permission: String? = permissionFor(r)
                    permission?.let {
                        permissionList.add(it)
                    }
                }
                val permissions: Array<String> = permissionList.toTypedArray()
                // Below M, runtime permissions are granted at install, so each counts as granted;
                // an empty list also counts as all granted.
                val allGranted =
                    permissions.all { Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

                // Already granted permissions skip the dialog; otherwise the launcher's callback
                // calls handlePermissionResult.
                if (allGranted) {
                    handlePermissionResult(this@MainActivity)
                } else {
                    // This request lacks the storage key, so the launcher callback skips its
                    // camera branch.
                    requestPermissionLauncher.launch(permissions)
                }
            }

            /**
             * The cancelled request replaces the stored one in permissionRequest.
             */
            override fun onPermissionRequestCanceled(request: PermissionRequest?) {
                super.onPermissionRequestCanceled(request)
                permissionRequest = request
            }
        }
    }

    /**
     * Accepts only http or https URLs whose host, ignoring case, equals the base host or is its
     * subdomain: with base example.com, m.example.com passes and badexample.com fails.
     */
    private fun isSiteUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.lowercase() ?: return false
        val baseHost = Uri.parse(Config.webViewUrl).host?.lowercase() ?: return false
        return host == baseHost || host.endsWith(".$baseHost")
    }

    /**
     * Same parsing as getUserLoginData, but reports a completed registration.
     */
    private fun getUserRegData(response: String?) {
        // The script gives "null" when no authorization data is stored.
        response?.takeIf { it != "null" }?.let { resp ->
            run {
                val userString =
                    resp.replace("\\\\".toRegex(), "").run { substring(1, length - 1) }

                val data = JSONObject(userString)
                val name = data.optString("userName")
                sendRegistrationComplete(this@MainActivity, name)
                sendRegistrationCompleteFA(this@MainActivity, name)
            }
        }
    }

    /**
     * The indefinite snackbar stays until Retry is tapped, which runs the action, or until it is
     * dismissed.
     */
    internal fun showNoInternetSnack(action: () -> Unit) {
        Snackbar.make(
            binding.container,
            R.string.no_internet,
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction(R.string.retry) {
                action.invoke()
            }
            setBackgroundTint(resById(R.color.colorPrimaryDark))
            setTextColor(resById(R.color.colorAccent))
            setActionTextColor(Color.RED)
        }.show()
    }

    /**
     * With no saved user a non-cancelable login dialog is shown unless one is already added, and
     * the main page loads under it; a saved user is logged in through the view model.
     */
    private fun openWebView() {
        if (getSavedUser() == null) {
            if (loginDialog?.isAdded == true) {
                loadMainPage()
                return
            }
            val loginDialog = LoginDialog.newInstance(binding.webView.settings.userAgentString)
            loginDialog.showNow(supportFragmentManager, LOGIN_DIALOG_TAG)
            loginDialog.isCancelable = false
            this.loginDialog = loginDialog
            loadMainPage()
        } else {
            getSavedUser()
                ?.let { model.checkAndLogin(it, binding.webView.settings.userAgentString) }
        }
    }

    private fun loadMainPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }
        var url = Config.webViewUrl
        if (!Config.isBuilderLogin) url = "$url/${model.language}"
        if (!model.userData?.redirectUrl.isNullOrEmpty()) {
            url = "$url${model.userData?.redirectUrl}"
        }
        binding.webView.loadUrl(url)
        // With NEED_RELOAD a reload follows the load at once.
        if (BuildConfig.NEED_RELOAD) binding.webView.reload()
    }

    /**
     * Goes back one step when possible; otherwise loads the language root without any redirect.
     */
    internal fun reLoadMainPage() {
        model.loading.value = true
        if (binding.webView.canGoBack())
            binding.webView.goBack()
        else {
            var url = Config.webViewUrl
            if (!Config.isBuilderLogin) url = "$url/${model.language}"
            binding.webView.loadUrl(url)
        }
    }

    @Suppress("DEPRECATION")
    private fun dispatchTakePictureIntent() {
        Log.d("tag", "dispatchTakePicture")
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New Picture")
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera")
        imageUrl =
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) // Launch camera
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl)
        captureResultLauncher.launch(intent)
    }


    private fun loadRegisterPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }
        val url = StringBuilder(Config.webViewUrl).apply {
            if (!Config.webViewUrl.endsWith("/")) append("/")
            // Language here comes from PrefsManager, not from the view model.
            append(PrefsManager.getLanguageCode())
            append(if (Config.isBuilderLogin) "/popup/registration" else "?register=1")
        }
        binding.webView.loadUrl(url.toString())
    }

    private fun loadForgotPage() {
        model.loading.value = true
        if (binding.webView.canGoBack()) {
            binding.webView.clearHistory()
        }
        val url = StringBuilder(Config.webViewUrl).apply {
            if (!Config.webViewUrl.endsWith("/")) append("/")
            append(
                if (Config.isBuilderLogin) "popup/ForgotPass" else "Home/ForgotPass"
            )
        }
        binding.webView.loadUrl(url.toString())
    }

    @Suppress("DEPRECATION")
    private fun installApk(apkFile: File) {
        val extension = MimeTypeMap.getFileExtensionFromUrl(apkFile.absolutePath)
        val mimeType: String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        // From N on, file URIs may not be shared, so a FileProvider content URI is used;
        // getUriForFile throws IllegalArgumentException if no provider matches the authority.
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                "com.betkanyon.pwapp.provider",
                apkFile
            )
        } else {
            Uri.fromFile(apkFile)
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall = packageManager.canRequestPackageInstalls()
            // startActivities puts the last intent on top, so the unknown-sources settings screen
            // appears first and the installer follows when it is closed.
            if (!canInstall)
                startActivities(
                    arrayOf(
                        intent,
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                            data = Uri.parse(String.format("package:%s", packageName))
                        }
                    )
                )
            else startActivity(intent)
        } else startActivity(intent)
        finish()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancel answers filePathCall with null and clears both callbacks, whatever the request
        // code.
        if (resultCode == Activity.RESULT_CANCELED) {
            filePathCall?.onReceiveValue(null)
            uploadMessage = null
            filePathCall = null
            return
        }
        when (requestCode) {
            FILE_CHOOSER_RESULT_CODE_5 -> {

                if (filePathCall == null) return
                val result = if (intent == null || resultCode != Activity.RESULT_OK) {
                    null
                } else {
                    intent.data
                }

                // A pick with no data answers with an empty array rather than null.
                if (result != null) {
                    filePathCall?.onReceiveValue(arrayOf(result))
                } else {
                    filePathCall?.onReceiveValue(arrayOf())
                }
                filePathCall = null
            }
            FILE_CHOOSER_RESULT_CODE -> {
                if (uploadMessage == null) return
                val result = if (intent == null || resultCode != Activity.RESULT_OK) {
                    null
                } else {
                    intent.data
                }
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    @SuppressLint("GestureBackNavigation")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    /**
     * Callbacks are cleared and the WebView destroyed before unbinding, so nothing outlives the
     * activity through them.
     */
    override fun onDestroy() {
        uploadMessage = null
        filePathCall = null
        permissionRequest = null
        binding.webView.destroy()
        binding.unbind()
        super.onDestroy()
    }

    /**
     * The two chooser codes select branches in onActivityResult, LOGIN_DIALOG_TAG links shown
     * dialogs to the lookup in onCreate, and the key constants name the extras read by
     * saveNotificationBody.
     */
    companion object {
        private const val INPUT_FILE_REQUEST_CODE = 1
        private const val FILE_CHOOSER_RESULT_CODE = 111
        private const val FILE_CHOOSER_RESULT_CODE_5 = 112
        private const val LOGIN_DIALOG_TAG = "login_dialog"
        private const val CLIENT_ID_KEY = "clientId"
        private const val NOTIFICATION_ID_KEY = "notificationId"
    }
}
