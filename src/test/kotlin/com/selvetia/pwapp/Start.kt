package com.selvetia.pwapp

import org.junit.Test

/** The start command's host part: starts the app against the stand-in server and prints the screen. */
class Start : AppRun() {
    @Test
    fun run() {
        val activity = started()
        println("web view loaded: ${activity.loadedUrl()}")
        println("login dialog up: ${activity.loginDialog()?.isAdded == true}")
    }
}
