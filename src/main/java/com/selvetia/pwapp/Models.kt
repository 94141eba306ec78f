package com.selvetia.pwapp

import com.google.gson.Gson

/** The one Gson that reads the config and the platform's answers. */
val gsonGlobal: Gson = Gson()

/** The remote app config, as the config server sends it. */
data class GeneralConfig(
    val version: Int?,
    val apkUrl: String?,
    val loginBg: String?,
    val loginUrl: String?,
    val webViewUrl: String?,
    val referer: String?,
    val languagesItems: List<LanguagesItem>?,
    val isBuilderLogin: Boolean?,
    val platformUrl: String?,
    val needNotification: Boolean?
)

data class LanguagesItem(val id: Int, val iso: String?, val name: String?, val isDefault: Boolean)

data class User(val username: String, val pass: String)

/** What the site knows of the logged-in user; builder login stores it as authorizationData. */
data class UserData(val userName: String?, val redirectUrl: String?)

/** The answer of the login URL and of TwoStepLogin. */
data class LoginResponse(
    val success: Boolean,
    val twoStep: Boolean,
    val message: String?,
    val data: UserData?
)
