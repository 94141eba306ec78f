/*
 * Fetches the app's remote configuration as a GeneralConfig and creates APK download requests with
 * Fuel. getGeneralConfig builds a GET request and parses the body with the shared gsonGlobal
 * instance. It then suspends until a Result holds either the parsed config or a FuelError.
 */
package com.selvetia.pwapp

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.requests.DownloadRequest
import com.github.kittinunf.fuel.coroutines.awaitObjectResult
import com.github.kittinunf.fuel.httpDownload
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.reflect.TypeToken
import java.io.Reader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

const val TRY_AGAIN = "pwap://try_again"

fun downloadApk(downloadUrl: String): DownloadRequest = downloadUrl.httpDownload()

suspend fun getGeneralConfig(): Result<GeneralConfig, FuelError> {
    // The URL from BuildConfig.CONFIG_URL is used when it is set, and the fixed address is used
    // only when that build value is empty.
    val request =
        BuildConfig.CONFIG_URL.ifEmpty { "https://config.example/android/pwapp/config/config_app_107.json" }.httpGet()
    val deserializable = object : ResponseDeserializable<GeneralConfig> {
        override fun deserialize(reader: Reader): GeneralConfig? {
            return gsonGlobal.fromJson(reader, object : TypeToken<GeneralConfig>() {}.type)
        }
    }
    // Switching to the IO dispatcher keeps the network wait and JSON parsing off the caller's
    // thread.
    return withContext(Dispatchers.IO) {
        request.awaitObjectResult(deserializable)
    }
}
