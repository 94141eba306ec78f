/*
 * Holds the login screen's state and drives startup. On creation it fetches the remote config,
 * then either downloads an update APK into the cache folder or sets login. Login, verification and
 * token calls post with Fuel on viewModelScope and report their outcome through LiveData fields
 * for observers. readNotification waits on configLoaded, so it never reads Config before the first
 * config is saved. The companion installs a java.net.CookieManager as the default handler, so
 * clearCookies can wipe both the web view's cookies and the HTTP client's cookies.
 */
package com.selvetia.pwapp

import android.webkit.CookieManager
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.coroutines.awaitObjectResult
import com.github.kittinunf.fuel.coroutines.awaitStringResult
import com.github.kittinunf.fuel.coroutines.awaitUnit
import com.github.kittinunf.fuel.gson.gsonDeserializer
import com.github.kittinunf.fuel.gson.jsonBody
import com.github.kittinunf.fuel.httpGet
import java.io.File
import java.net.CookieHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

/**
 * The cast holds only when the provider asks for MainActivityViewModel or a supertype, because
 * this factory always builds that class.
 */
object ViewModelFactory {
    /** Creates the view model with the folder that an update's APK is downloaded into. */
    class Splash(private val cacheDir: File) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MainActivityViewModel(cacheDir) as T
    }
}

class MainActivityViewModel(private val cacheDir: File) : ViewModel() {

    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    /**
     * Recomputed whenever either field changes. It is true only when both are non-empty: "a" and
     * "" gives false. Until one field is set it has no value at all.
     */
    val isValid = MediatorLiveData<Boolean>().apply {
        val check = { value = !username.value.isNullOrEmpty() && !password.value.isNullOrEmpty() }
        addSource(username) { check() }
        addSource(password) { check() }
    }
    val loading = MutableLiveData<Boolean>()
    val showError = MutableLiveData<String?>()
    val showVerifyView = MutableLiveData<Boolean>()
    val activationCode = MutableLiveData<String>()
    val loginSuccess = MutableLiveData<User?>()
    val register = MutableLiveData<Boolean>()
    val forgotPassword = MutableLiveData<Boolean>()
    val login = MutableLiveData<Boolean>()
    val installApk = MutableLiveData<File>()
    val noInternet = MutableLiveData<Event<() -> Unit>>()

    var userData: UserData? = null
    var builderLoginData: String? = null
    var language: String = PrefsManager.getLanguageCode()
    var jsStaticContent: String? = null
    /**
     * Completed after the first successful save. If loading keeps failing it stays open, and
     * readNotification keeps waiting until a retry succeeds.
     */
    private val configLoaded = CompletableDeferred<Unit>()

    init {
        loadConfig()
    }

    /** Asks for the remote config; an update is downloaded and handed on, otherwise login starts. */
    private fun loadConfig() {
        viewModelScope.launch {
            try {
                // get() throws the FuelError of a failed result, and the catch below turns that
                // error into a retry event.
                Config.save(getGeneralConfig().get())
                // Completed before the update check, so waiters are released even when an update
                // follows.
                configLoaded.complete(Unit)
                if (Config.hasUpdate) {
                    val apk = File(cacheDir, "update.apk")
                    // A null download URL becomes an empty string. The file always lands at
                    // update.apk in cacheDir.
                    downloadApk(Config.getApkDownloadUrl().orEmpty()).fileDestination { _, _ -> apk }.awaitUnit()
                    installApk.value = apk
                } else {
                    login.value = true
                }
            } catch (e: FuelError) {
                // The event wraps loadConfig itself, so whoever handles it can retry. Event hands
                // that retry out once per failure.
                noInternet.value = Event { loadConfig() }
            }
        }
    }

    fun onLoginClicked(userAgent: String?) {
        // Unset fields are sent as empty strings rather than blocking the request.
        login(User(username.value.orEmpty(), password.value.orEmpty()), userAgent, saved = false)
    }

    /** Logs in with the saved credentials, showing them in the login form. */
    fun checkAndLogin(user: User, userAgent: String) {
        username.value = user.username
        password.value = user.pass
        login(user, userAgent, saved = true)
    }

    /**
     * saved marks credentials that came from storage, which decides the refusal branch below.
     */
    private fun login(user: User, userAgent: String?, saved: Boolean) {
        loading.value = true
        viewModelScope.launch {
            val result = post(Config.getLoginUrl(), user, userAgent)
            // Cleared before the outcome is published, on both success and failure.
            loading.value = false
            result.fold({
                // twoStep is checked first, so a response with both twoStep and success set shows
                // the verify view.
                when {
                    it.twoStep -> showVerifyView.value = true
                    it.success -> {
                        userData = it.data
                        // For builder login the user data is also kept as JSON text.
                        if (Config.isBuilderLogin) builderLoginData = gsonGlobal.toJson(it.data)
                        loginSuccess.value = user
                    }
                    // Refused saved credentials are forgotten by MainActivity, which then loads the page.
                    saved -> loginSuccess.value = null
                    else -> showError.value = it.message
                }
            }, { showError.value = it.message })
        }
    }

    /** Asks the platform to send the verification code again. */
    fun twoStepLogin(user: User, userAgent: String) {
        viewModelScope.launch {
            // The extra code field may be null. On success nothing changes here, and only a
            // refusal or a request error sets showError.
            post(Config.verifyUserEndpoint, user, userAgent, "code" to activationCode.value).fold(
                { if (!it.success) showError.value = it.message },
                { showError.value = it.message })
        }
    }

    /**
     * The form sends username and password, followed by any extra pairs. A null user agent goes
     * out as an empty header.
     */
    private suspend fun post(url: String, user: User, userAgent: String?, vararg extra: Pair<String, Any?>) =
        Fuel.post(url, listOf("username" to user.username, "password" to user.pass) + extra)
            .header(Headers.USER_AGENT, userAgent.orEmpty())
            .header("Referer", Config.getReferer())
            .awaitObjectResult(gsonDeserializer<LoginResponse>(gsonGlobal))

    fun onRegisterClicked() {
        register.value = true
    }

    fun onForgotPassClicked() {
        forgotPassword.value = true
    }

    fun endLoading() {
        loading.value = false
    }

    /** Takes the language for later pages and loads its static content from the platform. */
    fun loadJsStaticContent(languageCode: String, languageId: Int) {
        language = languageCode
        viewModelScope.launch {
            // component1 gives the body on success and null on failure, so a failed load leaves
            // jsStaticContent null.
            jsStaticContent = Config.staticContentUrl.httpGet(listOf("languageId" to languageId))
                .awaitStringResult().component1()
        }
    }

    /** Reports the launch notification as read, once the config says where. */
    fun readNotification() {
        viewModelScope.launch {
            // Waits for the first saved config, so sendNotification and the URL below come from
            // it.
            configLoaded.await()
            if (!Config.sendNotification) return@launch
            // takeNotificationBody clears the stored body, so a body is reported at most once, and
            // nothing is sent when none was stored.
            val body = DataTransferObject.takeNotificationBody() ?: return@launch
            Fuel.post(Config.updateFireBaseTokenStatus).jsonBody(body, gsonGlobal).awaitStringResult()
        }
    }

    fun sendFireBaseToken(token: String) {
        // Unlike readNotification, this does not wait for configLoaded; the flag is read as Config
        // holds it at call time.
        if (!Config.sendNotification) return
        viewModelScope.launch {
            Fuel.post(Config.updateFireBaseTokenUrl)
                .jsonBody(mapOf("token" to token, "username" to username.value), gsonGlobal)
                .awaitStringResult()
        }
    }

    fun clearCookies() {
        CookieManager.getInstance().removeAllCookies(null)
        // The second store is the default handler that Fuel's requests use, set in the companion.
        httpCookies.cookieStore.removeAll()
    }

    /**
     * Set when the class is first used, so every instance shares this one cookie store.
     */
    companion object {
        /** The HTTP client's cookies: Fuel's connections read and write the default handler. */
        private val httpCookies = java.net.CookieManager().also { CookieHandler.setDefault(it) }
    }
}
