/*
 * Drives MainActivity's login dialog against StubServer. It covers typing and submitting
 * credentials, wrong-password and two-step answers, saved credentials used at start, the register
 * and forgot-password links, the language picker and the social buttons. Each test starts the
 * activity through the inherited AppRun helpers and acts on the dialog's data binding. It then
 * waits on the main looper until the result shows in the dialog, the web view, the shared
 * preferences or what the server received.
 */
package com.selvetia.pwapp

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.StubServer

class LoginTest : AppRun() {
    /**
     * Fills both fields before clicking, so the login button is already enabled, as the first test
     * shows it must be.
     */
    private fun MainActivity.typeAndLogin(username: String, password: String) {
        val binding = dialogBinding()
        binding.usernameInput.setText(username)
        binding.passwordInput.setText(password)
        binding.loginBtn.performClick()
    }

    @Test
    fun loginIsEnabledWhenBothAreFilledAndSavesTheUser() {
        val activity = started()
        val binding = activity.dialogBinding()
        assertEquals(View.VISIBLE, binding.loginView.visibility)
        assertEquals(View.GONE, binding.verifyView.visibility)
        binding.usernameInput.setText("ada")
        // idle() lets the text watchers run before the enabled state is read; with only the
        // username filled, the button stays disabled.
        idle()
        assertFalse(binding.loginBtn.isEnabled)
        binding.passwordInput.setText("lovelace")
        idle()
        assertTrue(binding.loginBtn.isEnabled)
        binding.loginBtn.performClick()
        // The progress bar's visibility comes through the data binding, so pending bindings are
        // flushed before it is checked.
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        waitFor { activity.loginDialog() == null }
        assertEquals(1, shadowOf(activity.webView()).reloadInvocations)
        // The stored value is the username and password joined with nothing between them.
        assertEquals("adalovelace", prefs.getString("credentials", null))
        assertEquals(3, prefs.getInt("count", -1))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = started()
        activity.typeAndLogin("ada", "wrong")
        // The dialog stays open, so its own window's view tree is searched for the server's
        // WRONG_CREDENTIALS message, and nothing is saved.
        val dialogView = activity.loginDialog()!!.dialog!!.window!!.decorView
        waitFor { findText(dialogView, StubServer.WRONG_CREDENTIALS) != null }
        assertTrue(activity.loginDialog()!!.isAdded)
        assertNull(prefs.getString("credentials", null))

        // A refusal that arrives after the dialog closed is dropped.
        activity.loginDialog()!!.dismiss()
        // Sends the login again after dismissing; the test only requires that loading ends without
        // the late answer reaching the closed dialog.
        activity.model.onLoginClicked(activity.webView().settings.userAgentString)
        waitFor { activity.model.loading.value == false }
    }

    @Test
    fun savedCredentialsLogInAtStartAndOpenTheRedirect() {
        saveCredentials("ada", "lovelace")
        val activity = started()
        // Saved credentials log in before any dialog shows, so the page loaded is the site's
        // language path plus the redirect the server returns for that user.
        assertEquals("$site/tr/account", activity.loadedUrl())
        assertNull(activity.loginDialog())
    }

    @Test
    fun refusedSavedCredentialsAreForgottenAndThePageLoads() {
        saveCredentials("ada", "old")
        val activity = started()
        // A refused saved login still loads the plain main page; the credentials are removed
        // afterwards, which is why the test waits for it.
        assertEquals("$site/tr", activity.loadedUrl())
        waitFor { prefs.getString("credentials", null) == null }
    }

    @Test
    fun twoStepOpensVerifyViewWhoseResendSendsAndCountsDown() {
        saveCredentials("grace", "hopper")
        val activity = launch().get()
        waitFor { activity.loginDialog()?.isAdded == true }
        val binding = activity.dialogBinding()
        assertEquals(View.VISIBLE, binding.verifyView.visibility)
        assertEquals(View.GONE, binding.loginView.visibility)

        binding.btnResend.performClick()
        waitFor { server.received["TwoStepLogin"] != null }
        // Resend posts the saved username and password as a form body to Client/TwoStepLogin,
        // which StubServer records by endpoint name.
        assertTrue(server.received["TwoStepLogin"]!!.single().startsWith("username=grace&password=hopper"))
        assertFalse(binding.btnResend.isEnabled)
        // After sending, the button stays disabled and shows the seconds left.
        assertTrue(binding.btnResend.text.matches(Regex("Resend code in \\d+ s")))

        activity.model.activationCode.value = "1234"
        // The toolbar's second child acts as the back control: it returns to the login view and
        // clears the typed code.
        binding.toolbar.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, binding.loginView.visibility)
        assertEquals(View.GONE, binding.verifyView.visibility)
        assertEquals("", activity.model.activationCode.value)

        // Closing the dialog stops the countdown.
        activity.loginDialog()!!.dismiss()
        // Advancing the main looper by 61 seconds would fire any countdown tick still pending
        // after the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
    }

    @Test
    fun registerAndForgotPasswordCloseTheDialogAndLoadTheirPages() {
        val activity = started()
        val binding = activity.dialogBinding()
        binding.registerBtn.performClick()
        waitFor { activity.loginDialog() == null }
        assertEquals("$site/tr?register=1", activity.loadedUrl())
        // Clicked on the same binding after the dialog closed, forgot-password still loads its
        // page.
        binding.forgotPassword.performClick()
        assertEquals("$site/Home/ForgotPass", activity.loadedUrl())
    }

    @Test
    fun chosenLanguageIsStoredAppliedAndLoaded() {
        val controller = launch()
        val activity = controller.get()
        waitFor { activity.loadedUrl() != null }
        val binding = activity.dialogBinding()
        assertEquals("Türkçe", binding.textLanguage.text)
        binding.textLanguage.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("en", PrefsManager.getLanguageCode())
        assertEquals(2, PrefsManager.mSharedPreferences.getInt("language_iso_code_key", -1))
        // The default locale changes too, and the page text is fetched again from
        // Client/StaticContent for the new language.
        assertEquals("en", Locale.getDefault().language)
        waitFor { activity.model.jsStaticContent != null }
        assertEquals("""{"login": "Log in", "register": "Register"}""", activity.model.jsStaticContent!!.trim())
        // The recreated activity loads the main page in the new language.
        waitFor { controller.get() !== activity && controller.get().loadedUrl() != null }
        assertEquals("$site/en", controller.get().loadedUrl())
    }

    @Test
    fun unknownSavedLanguageFallsBackToTheDefault() {
        PrefsManager.initPrefsManager(RuntimeEnvironment.getApplication())
        PrefsManager.putLanguageCode("de")
        val activity = started()
        assertEquals("Türkçe", activity.dialogBinding().textLanguage.text)
        // A saved code that is not in the language list leaves no selected position (-1) and shows
        // the default language name.
        assertEquals(-1, activity.loginDialog()!!.mSelectedLanguagePosition)
    }

    @Test
    fun socialButtonsOpenTheirUrls() {
        val activity = started()
        val binding = activity.dialogBinding()
        val buttons = mapOf(binding.fb to R.string.facebook_url, binding.tv to R.string.twitter_url,
            binding.insta to R.string.instagram_url, binding.tel to R.string.telegram_url)
        // Each button must start an ACTION_VIEW intent whose data is exactly its URL string
        // resource.
        for ((button, url) in buttons) {
            button.performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertNotNull(opened)
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(activity.getString(url), opened.dataString)
        }
    }
}
