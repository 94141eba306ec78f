/*
 * Checks what Config derives from a saved GeneralConfig: whether its version counts as an update,
 * and whether push notifications are on and where the token goes. Each assertion reads Config
 * right after a save, so it sees only the latest config.
 */
package com.selvetia.pwapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigTest {
    /**
     * Fills only the version, platform URL and notification flag; every other field is null.
     */
    private fun config(version: Int? = 3, platformUrl: String? = "https://p/", needNotification: Boolean? = true) =
        GeneralConfig(version, null, null, null, null, null, null, null, platformUrl, needNotification)

    @Test
    fun onlyANewerVersionThanTheInstalledThreeIsAnUpdate() {
        Config.save(config(version = 3))
        assertFalse(Config.hasUpdate)
        Config.save(config(version = null))
        assertFalse(Config.hasUpdate)
        Config.save(config(version = 4))
        assertTrue(Config.hasUpdate)
    }

    @Test
    fun notificationsNeedTheFlagAndAPlatformUrl() {
        Config.save(config())
        assertTrue(Config.sendNotification)
        assertEquals("https://p/Client/UpdateClientAppData", Config.updateFireBaseTokenUrl)
        Config.save(config(needNotification = false))
        assertFalse(Config.sendNotification)
        Config.save(config(platformUrl = ""))
        assertFalse(Config.sendNotification)
    }
}
