package com.selvetia.pwapp

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONException
import org.json.JSONObject

/** The page's `Android` object: a posted message that asks to share opens the share sheet. */
class JavaScriptShareInterface(private val activity: Activity) {
    @JavascriptInterface
    fun receiveMessage(message: String) {
        Log.d("Android", message)
        val data = try {
            JSONObject(message)
        } catch (e: JSONException) {
            return
        }
        if (data.optString("action") != "share") return
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, data.optString("text"))
        activity.startActivity(Intent.createChooser(share, null))
    }
}

/** The pop-up window's chrome client: the page's window.close() closes the dialog. */
class DialogWebChromeClient(private val dialog: Dialog) : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        dialog.dismiss()
    }
}

/** The pop-up window's client: a link that a web view can't show opens outside and closes the pop-up. */
class DialogWebViewClient(private val activity: Activity, private val dialog: Dialog) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        if (URLUtil.isValidUrl(uri.toString())) return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
        }
        dialog.dismiss()
        return true
    }
}
