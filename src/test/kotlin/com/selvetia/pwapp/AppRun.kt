package com.selvetia.pwapp

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.selvetia.pwapp.databinding.DialogLoginBinding
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer

/** Runs the app from its manifest against the stand-in server at the configured URL. */
@RunWith(RobolectricTestRunner::class)
abstract class AppRun {
    lateinit var server: StubServer
    private val port = URL(BuildConfig.CONFIG_URL).port
    val site = BuildConfig.CONFIG_URL.substringBefore("/config") + "/site"
    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("com.selvetia.pwapp", Context.MODE_PRIVATE)

    /** The server's data folder (setting stub.data). */
    fun data(): File = File(System.getProperty("stub.data", "stubs/server/data"))

    private var crash: Throwable? = null

    @Before
    fun startServer() {
        server = StubServer(data(), port)
    }

    /** What the app's coroutines leave uncaught (a crash on a device) fails the test. */
    @Before
    fun catchCrashes() {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
    }

    @After
    fun stopServer() {
        server.stop()
        Thread.currentThread().uncaughtExceptionHandler = null
        crash?.let { throw it }
    }

    /** Serves a copy of the data whose config has these values changed. */
    fun serveConfig(vararg changes: Pair<String, Any>) {
        val copy = Files.createTempDirectory("stub").toFile()
        data().copyRecursively(copy)
        val config = JsonParser.parseString(File(copy, "config.json").readText()).asJsonObject
        changes.forEach { (key, value) -> config.add(key, Gson().toJsonTree(value)) }
        File(copy, "config.json").writeText(config.toString())
        server.stop()
        server = StubServer(copy, port)
    }

    fun saveCredentials(username: String, password: String) {
        prefs.edit().putString("credentials", username + password).putInt("count", username.length).commit()
    }

    fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Starts the app and waits for its first page. */
    fun started(intent: Intent? = null): MainActivity =
        launch(intent).get().also { activity -> waitFor { activity.loadedUrl() != null } }

    fun MainActivity.webView(): WebView = findViewById(R.id.webView)!!

    fun MainActivity.loadedUrl(): String? = shadowOf(webView()).lastLoadedUrl

    fun MainActivity.loginDialog() = supportFragmentManager.findFragmentByTag("login_dialog") as LoginDialog?

    fun MainActivity.dialogBinding(): DialogLoginBinding = DataBindingUtil.getBinding(loginDialog()!!.requireView())!!

    fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Runs the main looper (20 ms of its clock a turn, so frames and timers move) until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        } while (!condition())
    }

    fun idle() = waitFor { true }
}
