// Stand-in for the config host and the site's platform API, which can't be had here. On 127.0.0.1
// it serves, from a data folder (config.json, users.json, static_content/, files/): the config,
// whose paths it turns into URLs back to itself; the files (APK, login background); the login,
// which checks users.json and asks a user marked twoStep for verification; and Client/TwoStepLogin,
// Client/UpdateClientAppData, Client/UpdatePushNotificationState and Client/StaticContent.
// What the Client/ endpoints receive is kept in `received` and printed.
package stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(private val data: File, port: Int) {
    /** The bodies each Client/ endpoint received, by endpoint name. */
    val received: MutableMap<String, MutableList<String>> = java.util.concurrent.ConcurrentHashMap()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/config") { it.send(200, config(it.requestHeaders.getFirst("Host"))) }
        server.createContext("/files/") { it.sendFile(File(data, it.requestURI.path.removePrefix("/"))) }
        server.createContext("/Account/Login") { it.send(200, login(form(it.body()))) }
        server.createContext("/platform/Client/") { client(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun json(name: String) = JsonParser.parseString(File(data, name).readText(Charsets.UTF_8))

    private fun config(host: String): String {
        val config = json("config.json").asJsonObject
        for ((key, value) in config.entrySet().toList()) {
            if (value.isJsonPrimitive && value.asString.startsWith("/")) {
                config.addProperty(key, "http://$host${value.asString}")
            }
        }
        return config.toString()
    }

    private fun user(form: Map<String, String>) = json("users.json").asJsonArray.map { it.asJsonObject }
        .firstOrNull { it["username"].asString == form["username"] && it["password"].asString == form["password"] }

    /** Checks the credentials against users.json; a user marked twoStep is asked for verification. */
    private fun login(form: Map<String, String>): String {
        val user = user(form)
        val answer = JsonObject()
        when {
            user == null -> answer.addProperty("message", WRONG_CREDENTIALS)
            user["twoStep"].asBoolean -> {
                answer.addProperty("twoStep", true)
                answer.addProperty("message", CODE_SENT)
            }
            else -> {
                answer.addProperty("success", true)
                answer.add("data", JsonObject().apply {
                    addProperty("userName", user["username"].asString)
                    addProperty("redirectUrl", user["redirectUrl"].asString)
                })
            }
        }
        return answer.toString()
    }

    private fun client(exchange: HttpExchange) {
        val endpoint = exchange.requestURI.path.substringAfterLast('/')
        val body = exchange.body()
        if (endpoint != "StaticContent") {
            received.getOrPut(endpoint) { java.util.Collections.synchronizedList(mutableListOf()) } += body
            println("stub server: $endpoint received $body")
        }
        when (endpoint) {
            "StaticContent" -> {
                val id = form(exchange.requestURI.rawQuery.orEmpty())["languageId"]
                val iso = json("config.json").asJsonObject["languagesItems"].asJsonArray
                    .map { it.asJsonObject }.firstOrNull { it["id"].asString == id }?.get("iso")?.asString
                exchange.sendFile(File(data, "static_content/$iso.json"))
            }
            // The verification code is sent again for credentials that are right.
            "TwoStepLogin" -> exchange.send(200, JsonObject().apply {
                if (user(form(body)) == null) {
                    addProperty("message", WRONG_CREDENTIALS)
                } else {
                    addProperty("success", true)
                    addProperty("message", CODE_SENT)
                }
            }.toString())
            "UpdateClientAppData", "UpdatePushNotificationState" -> exchange.send(200, """{"success":true}""")
            else -> exchange.send(404, "Not found")
        }
    }

    private fun HttpExchange.body() = requestBody.readBytes().toString(Charsets.UTF_8)

    private fun form(text: String) = text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun HttpExchange.sendFile(file: File) =
        if (file.isFile) send(200, file.readBytes()) else send(404, "Not found")

    private fun HttpExchange.send(code: Int, text: String) = send(code, text.toByteArray())

    private fun HttpExchange.send(code: Int, bytes: ByteArray) {
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        const val WRONG_CREDENTIALS = "Wrong username or password"
        const val CODE_SENT = "A verification code was sent"
    }
}
