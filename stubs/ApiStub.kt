// Stand-in for the app's backend API, which this project can't reach: an HTTP server on 127.0.0.1
// with a free port, keeping users, their clubs, club members, connections and workouts in memory. The
// app is pointed at it through the setting "api_base_url" (HttpRequester.BASE_URL_KEY).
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

    val users = listOf(User(DEMO_EMAIL, DEMO_PASSWORD))
    val members = listOf(Member(7, 4512, mapOf("member_number" to "M-1001", "birthday" to "1990-04-01")))
    val connections = mutableMapOf(DEMO_EMAIL to mutableListOf(Connection(1, "Polar Flow", "user"), Connection(2, "Garmin Connect", "garmin"), Connection(3, "Manual log", "manual")))
    val workouts = mutableListOf<JSONObject>()
    val tokens = mutableMapOf(DEMO_TOKEN to DEMO_EMAIL)
    /** Each request as "METHOD /path body", oldest first. */
    val requests = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { synchronized(this@ApiStub) { handle(it) } }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val body = exchange.requestBody.bufferedReader().readText()
        requests.add("$method $path $body".trim())
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val basic = if (!auth.startsWith("Basic ")) null else String(Base64.getDecoder().decode(auth.substring(6))).split(":", limit = 2)
            .let { (email, password) -> users.firstOrNull { it.email == email && it.password == password } }
        val user = users.firstOrNull { it.email == tokens[auth.removePrefix("Bearer ")] }
        val (code, answer) = when {
            path == "/user/current" -> basic?.let { 200 to JSONObject().put("email", it.email) }
            path == "/access_token" -> basic?.let { login(it) }
            path == "/clubmember/connect" -> connect(JSONObject(body))
            user == null -> null
            path == "/user/clubs" -> 200 to JSONObject().put("clubs", JSONArray(user.clubIds.map { JSONObject().put("id", it) }))
            path == "/connections" -> 200 to JSONObject().put("connections", JSONArray(connections[user.email].orEmpty().map {
                JSONObject().put("id", it.id).put("name", it.name).put("type", it.type)
            }))
            path.startsWith("/connections/") && method == "DELETE" ->
                if (connections[user.email]!!.removeIf { "/connections/${it.id}" == path }) 200 to JSONObject() else 404 to JSONObject()
            path == "/workouts" && method == "POST" -> 201 to JSONObject().also { workouts.add(JSONObject(body).put("user", user.email)) }
            else -> 404 to JSONObject()
        } ?: (401 to JSONObject().put("message", "unauthorized"))
        val bytes = answer.toString().toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun login(user: User): Pair<Int, JSONObject> {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.email
        val linked = members.filter { it.email == user.email }.map { JSONObject().put("id", it.id).put("club_id", it.clubId).put("app_id", 28661) }
        return 200 to JSONObject().put("access_token", token).put("club_members", JSONArray(linked))
    }

    /** Links the user to the member whose identifiers all match. */
    private fun connect(request: JSONObject): Pair<Int, JSONObject> {
        val user = users.firstOrNull { it.email == request.optString("username") && it.password == decrypt(request.optString("password")) }
            ?: return error(401, "invalid_credentials")
        val ids = request.getJSONArray("identifiers").let { a -> (0 until a.length()).associate { a.getJSONObject(it).run { getString("type") to getString("value") } } }
        val member = members.firstOrNull { ids.isNotEmpty() && ids.all { (type, value) -> it.identifiers[type] == value } } ?: return error(404, "member_not_found")
        if (member.email.let { it != null && it != user.email }) return error(409, "email_in_use_connect_allowed", member.email)
        member.email = user.email
        user.clubIds.add(member.clubId)
        return 200 to JSONObject().put("club_id", member.clubId)
    }

    private fun error(code: Int, type: String, value: String? = null) =
        code to JSONObject().put("errors", JSONArray().put(JSONObject().put("type", type).put("information", JSONArray().put(JSONObject().put("value", value)))))

    private fun decrypt(text: String) = runCatching {
        val bytes = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(APP_KEY.toByteArray()), "AES"), IvParameterSpec(bytes, 0, 16))
        String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }.getOrNull()

    companion object {
        const val DEMO_EMAIL = "demo@velrato.test"
        const val DEMO_PASSWORD = "secret"
        const val DEMO_TOKEN = "demo-token"
        /** The key the app's CryptLib encrypts passwords with. */
        const val APP_KEY = "velrato-club-member-connect"
    }
}
