// Stand-in for the app's backend API, which this project can't reach: a small HTTP server on
// 127.0.0.1 with a free port. It keeps users, clubs, club members, connections and workouts in
// memory and answers the calls the app makes. The app is pointed at it through the setting
// "api_base_url" (HttpRequester.BASE_URL_KEY).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class ApiStub : AutoCloseable {

    class User(val email: String, val password: String, val clubIds: MutableSet<Long> = mutableSetOf())
    class Member(val id: Long, val clubId: Long, val identifiers: Map<String, String>, var email: String? = null)
    class Connection(val id: Long, val name: String, val type: String)

    val users = mutableListOf(User(DEMO_EMAIL, DEMO_PASSWORD))
    val clubs = mutableMapOf(28661L to "Velrato Gym", 4512L to "Downtown Club")
    val members = mutableListOf(Member(7L, 4512L, mapOf("member_number" to "M-1001", "birthday" to "1990-04-01")))
    val connections = mutableMapOf(DEMO_EMAIL to mutableListOf(Connection(1, "Polar Flow", "user"), Connection(2, "Garmin Connect", "garmin"), Connection(3, "Manual log", "manual")))
    val workouts = mutableListOf<JSONObject>()
    val tokens = mutableMapOf(DEMO_TOKEN to DEMO_EMAIL)
    /** Each request as "METHOD /path body", oldest first. */
    val requests = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.bufferedReader().readText()
        requests.add("${exchange.requestMethod} $path $body".trim())
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val basic = basicUser(auth)
        val bearer = tokens[auth.removePrefix("Bearer ")]?.let { email -> users.first { it.email == email } }
        val (code, answer) = when {
            path == "/user/current" && exchange.requestMethod == "GET" ->
                basic?.let { 200 to JSONObject().put("email", it.email) } ?: unauthorized()
            path == "/access_token" && exchange.requestMethod == "POST" -> basic?.let { login(it) } ?: unauthorized()
            path == "/clubmember/connect" && exchange.requestMethod == "POST" -> connect(JSONObject(body))
            bearer == null -> unauthorized()
            path == "/user/clubs" -> 200 to JSONObject().put("clubs", JSONArray(bearer.clubIds.map { JSONObject().put("id", it).put("name", clubs[it]) }))
            path == "/connections" -> 200 to JSONObject().put("connections", JSONArray(connections[bearer.email].orEmpty().map {
                JSONObject().put("id", it.id).put("name", it.name).put("type", it.type)
            }))
            path.startsWith("/connections/") && exchange.requestMethod == "DELETE" -> {
                val removed = connections[bearer.email]?.removeIf { it.id == path.substringAfterLast('/').toLongOrNull() } == true
                if (removed) 200 to JSONObject() else 404 to JSONObject().put("message", "not_found")
            }
            path == "/workouts" && exchange.requestMethod == "POST" -> {
                workouts.add(JSONObject(body).put("user", bearer.email))
                201 to JSONObject()
            }
            else -> 404 to JSONObject().put("message", "not_found")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun unauthorized() = 401 to JSONObject().put("message", "unauthorized")

    private fun basicUser(auth: String): User? {
        if (!auth.startsWith("Basic ")) return null
        val (email, password) = String(Base64.getDecoder().decode(auth.removePrefix("Basic "))).split(":", limit = 2)
        return users.firstOrNull { it.email == email && it.password == password }
    }

    private fun login(user: User): Pair<Int, JSONObject> {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.email
        val linked = members.filter { it.email == user.email }.map { JSONObject().put("id", it.id).put("club_id", it.clubId).put("app_id", APP_ID) }
        return 200 to JSONObject().put("access_token", token).put("user", JSONObject().put("email", user.email)).put("club_members", JSONArray(linked))
    }

    /**
     * Links the user to the club member whose identifiers all match; the password comes encrypted
     * with the app's key.
     */
    private fun connect(request: JSONObject): Pair<Int, JSONObject> {
        val user = users.firstOrNull { it.email == request.optString("username") && it.password == decrypt(request.optString("password")) }
            ?: return error(401, "invalid_credentials")
        val identifiers = request.optJSONArray("identifiers") ?: JSONArray()
        val given = (0 until identifiers.length()).associate { identifiers.getJSONObject(it).let { id -> id.getString("type") to id.getString("value") } }
        val member = members.firstOrNull { given.isNotEmpty() && given.all { (type, value) -> it.identifiers[type] == value } }
            ?: return error(404, "member_not_found")
        val other = member.email
        if (other != null && other != user.email) {
            return 409 to JSONObject().put("errors", JSONArray().put(JSONObject().put("type", "email_in_use_connect_allowed")
                .put("information", JSONArray().put(JSONObject().put("value", other)))))
        }
        member.email = user.email
        user.clubIds.add(member.clubId)
        return 200 to JSONObject().put("member_id", member.id).put("club_id", member.clubId)
    }

    private fun error(code: Int, type: String) = code to JSONObject().put("errors", JSONArray().put(JSONObject().put("type", type)))

    private fun decrypt(text: String): String? = runCatching {
        val bytes = Base64.getDecoder().decode(text)
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(APP_KEY.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes.copyOfRange(0, 16)))
        String(cipher.doFinal(bytes.copyOfRange(16, bytes.size)))
    }.getOrNull()

    companion object {
        const val DEMO_EMAIL = "demo@velrato.test"
        const val DEMO_PASSWORD = "secret"
        const val DEMO_TOKEN = "demo-token"
        const val APP_ID = 28661L
        /** The key the app's CryptLib encrypts passwords with. */
        const val APP_KEY = "velrato-club-member-connect"
    }
}
