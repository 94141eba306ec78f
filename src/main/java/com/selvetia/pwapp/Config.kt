/*
 * Keeps the last saved GeneralConfig in memory and serves every setting from it. Until a config is
 * saved, accessors return 0, null, an empty string, an empty list or false. Endpoint URLs are
 * built by appending Client/ and an action name to platformUrl.
 */
package com.selvetia.pwapp

object Config {

    private var config: GeneralConfig? = null

    fun getVersion(): Int = config?.version ?: 0

    // The installed build has version 3; anything newer is an update
    val hasUpdate: Boolean
        get() = getVersion() > 3

    fun getApkDownloadUrl(): String? = config?.apkUrl

    val bgImageDownloadUrl: String? get() = config?.loginBg

    fun getLoginUrl(): String = config?.loginUrl ?: ""

    val webViewUrl: String get() = config?.webViewUrl ?: ""

    fun getReferer(): String = config?.referer ?: ""

    val languagesItems: List<LanguagesItem> get() = config?.languagesItems ?: arrayListOf()

    val isBuilderLogin: Boolean get() = config?.isBuilderLogin ?: false

    /**
     * Replaces the whole snapshot, which lives only in this object, so nothing survives process
     * death.
     */
    fun save(config: GeneralConfig) {
        this.config = config
    }

    private const val TWO_STEP_LOGIN = "TwoStepLogin"

    private const val CLIENT_END_POINT = "Client/"

    private const val UPDATE_PUSH_NOTIFICATION_STATE = "UpdatePushNotificationState"
    /**
     * For example, a platformUrl of "base/" yields "base/Client/UpdatePushNotificationState",
     * because no separator is added.
     */
    val updateFireBaseTokenStatus: String
        get() = config?.let { "${it.platformUrl}$CLIENT_END_POINT$UPDATE_PUSH_NOTIFICATION_STATE" }
            ?: ""

    private const val UPDATE_CLIENT_APP_DATA_END_POINT = "UpdateClientAppData"
    val updateFireBaseTokenUrl: String
        get() =
            config?.let { "${it.platformUrl}$CLIENT_END_POINT$UPDATE_CLIENT_APP_DATA_END_POINT" } ?: ""

    val verifyUserEndpoint: String
        get() = config?.let { "${it.platformUrl}$CLIENT_END_POINT$TWO_STEP_LOGIN" } ?: ""

    private const val STATIC_CONTENT = "StaticContent"
    val staticContentUrl: String
        get() = config?.let { "${it.platformUrl}$CLIENT_END_POINT$STATIC_CONTENT" } ?: ""

    /**
     * Requires needNotification to be true and platformUrl to be non-empty, because without a
     * platformUrl the endpoints above would lack a host.
     */
    val sendNotification: Boolean
        get() = config?.needNotification == true && !config?.platformUrl.isNullOrEmpty()

}
