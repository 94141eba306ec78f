/*
 * Opens a web address in whatever viewer the system picks, with one helper per social network that
 * first checks whether that network's app is installed and enabled. Each public open function is a
 * Context extension: it parses the address, asks the matching availability check, then starts an
 * ACTION_VIEW intent on that Context. Availability flows through isPackageAvailable, which needs
 * the package to be found and then its enabled flag to be set.
 */
package com.selvetia.pwapp

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

private const val FACEBOOK = "com.facebook.katana" //Facebook
private const val INSTAGRAM = "com.instagram.android" //Instagram
private const val TELEGRAM = "org.telegram.messenge" //Telegram
private const val TELEGRAM_X =
    "org.thunderdog.challegram"//Telegram X

private const val TWITTER = "com.twitter.android" //Twitter

private fun isFacebookAvailable(context: Context): Boolean {
    return isPackageAvailable(context, FACEBOOK)
}

private fun isInstagramAvailable(context: Context): Boolean {
    return isPackageAvailable(context, INSTAGRAM)
}

/**
 * Returns true when either the Telegram or the Telegram X package passes the check; the Telegram X
 * lookup runs only when the first one fails.
 */
private fun isTelegramAvailable(context: Context): Boolean {
    return if (isPackageAvailable(context, TELEGRAM)) {
        true
    } else {
        isPackageAvailable(context, TELEGRAM_X)
    }
}

private fun isTwitterAvailable(context: Context): Boolean {
    return isPackageAvailable(context, TWITTER)
}

/**
 * Two stages: getPackageInfo throws NameNotFoundException for a package the package manager cannot
 * find, which returns false before the enabled flag is ever read.
 */
private fun isPackageAvailable(context: Context, packageName: String): Boolean {
    try {
        context.packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    }

    return isAvailable(context, packageName)
}

/**
 * An app that is installed but disabled counts as unavailable; a lookup failure here is logged and
 * also gives false.
 */
private fun isAvailable(context: Context, packageName: String): Boolean {
    try {
        val applicationInfo =
            context.packageManager.getApplicationInfo(packageName, 0)
        return applicationInfo.enabled
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return false
}


/**
 * Both branches and the catch build the same ACTION_VIEW intent for the parsed address, so the
 * system resolves the handler; an exception from the check or the first start leads to one more
 * start, whose own exception reaches the caller.
 */
fun Context.openFacebook(address: String) {
    val webAddress = Uri.parse(address)
    try {
        if (isFacebookAvailable(this)) {
            val app = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(app)
        } else {
            val noApp = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(noApp)
        }
    } catch (e: Exception) {
        val noApp = Intent(Intent.ACTION_VIEW, webAddress)
        startActivity(noApp)
    }
}

/**
 * Same flow as openFacebook, checked against the Instagram package.
 */
fun Context.openInstagram(address: String) {
    val webAddress = Uri.parse(address)
    try {
        if (isInstagramAvailable(this)) {
            val app = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(app)
        } else {
            val noApp = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(noApp)
        }
    } catch (e: Exception) {
        val noApp = Intent(Intent.ACTION_VIEW, webAddress)
        startActivity(noApp)
    }
}

/**
 * Same flow as openFacebook, checked against either Telegram package.
 */
fun Context.openTelegram(address: String) {
    val webAddress = Uri.parse(address)
    try {
        if (isTelegramAvailable(this)) {
            val app = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(app)
        } else {
            val noApp = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(noApp)
        }
    } catch (e: Exception) {
        val noApp = Intent(Intent.ACTION_VIEW, webAddress)
        startActivity(noApp)
    }
}

/**
 * Same flow as openFacebook, checked against the Twitter package.
 */
fun Context.openTwitter(address: String) {
    val webAddress = Uri.parse(address)
    try {
        if (isTwitterAvailable(this)) {
            val app = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(app)
        } else {
            val noApp = Intent(Intent.ACTION_VIEW, webAddress)
            startActivity(noApp)
        }
    } catch (e: Exception) {
        val noApp = Intent(Intent.ACTION_VIEW, webAddress)
        startActivity(noApp)
    }
}
