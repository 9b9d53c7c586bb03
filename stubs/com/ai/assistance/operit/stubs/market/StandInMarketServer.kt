package com.ai.assistance.operit.stubs.market

// Stand-in for the outside market v2 backend, its static publisher host and the GitHub API: a small
// local HTTP server that keeps in memory what is posted and returns it. Market paths live under
// /market/v2 (session, entries, versions, entry removal, comments, reactions, notifications, my
// entries, asset upload and downloads counter, type stats, static publisher shards); GitHub paths
// under /github (OAuth token exchange, users, repository issues with edit/close, issue comments and
// reactions, releases); a git host's repository archives under /git/<owner>/<repo>/archive/HEAD.zip.
// It binds to 127.0.0.1; the app's market and GitHub base-URL settings point at it.

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import com.ai.assistance.operit.stubs.readHttpLine
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class StandInMarketServer(private val requestedPort: Int = 0) {
    private var server: ServerSocket? = null
    private val entries = linkedMapOf<String, JSONObject>()
    private val comments = mutableMapOf<String, JSONArray>()
    private val reactedBy = mutableMapOf<String, MutableSet<String>>()
    private val notifications = mutableMapOf<String, JSONArray>()
    private val sessions = mutableMapOf<String, String>()
    private val issues = mutableMapOf<String, JSONArray>()
    private val issueComments = mutableMapOf<String, JSONArray>()
    private val issueReactions = mutableMapOf<String, JSONArray>()
    private val releases = mutableMapOf<String, JSONArray>()
    private val assets = mutableMapOf<String, ByteArray>()
    private val repositoryFiles = mutableMapOf<String, MutableMap<String, String>>()
    private var nextId = 1L

    val port: Int get() = server?.localPort ?: -1

    /** The URL to give the app as the market base URL (static host too). */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** The URL to give the app as the GitHub API base URL. */
    val gitHubBaseUrl: String get() = "http://127.0.0.1:$port/github/"

    fun start(): StandInMarketServer {
        val socket = ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "stand-in-market-server") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { client.use { handle(it) } }
            }
        }
        return this
    }

    fun stop() {
        server?.close()
        server = null
    }

    private class Reply(val code: Int, val body: Any? = null, val location: String? = null)

    private fun now() = Instant.now().toString()
    private fun id() = synchronized(this) { nextId++ }
    private fun error(code: Int, message: String) = Reply(code, JSONObject().put("error", message))
    private fun gitHubUser(login: String) = JSONObject().put("id", login.hashCode().toLong() and 0xffffffL)
        .put("login", login).put("avatar_url", "${baseUrl}github/avatars/$login")
    private fun marketUser(login: String) = JSONObject().put("id", "gh_$login").put("login", login)
    private fun shard(authorId: String) = MessageDigest.getInstance("SHA-256").digest(authorId.toByteArray())
        .first().toInt().and(0xff).toString(16).padStart(2, '0')

    private fun summary(entry: JSONObject, login: String) = JSONObject().put("id", entry.getString("id"))
        .put("type", entry.optString("type")).put("title", entry.optString("title"))
        .put("status", entry.optString("status")).put("updatedAt", entry.optString("updatedAt"))
        .put("createdAt", entry.optString("createdAt"))
        .put("relation", if (entry.optString("publisherId") == "gh_$login") "owner" else "contributor")

    private fun notify(login: String, type: String, entryId: String, message: String) {
        notifications.getOrPut(login) { JSONArray() }.put(JSONObject().put("id", id().toString()).put("type", type)
            .put("entryId", entryId).put("message", message).put("read", false).put("createdAt", now()))
    }

    /**
     * Puts a file into a repository of the stand-in git host; `<baseUrl>git/<owner>/<repo>` is the
     * repository's web address and `.../archive/HEAD.zip` serves its files as a zip (at the zip's root).
     */
    fun addRepositoryFile(owner: String, repo: String, path: String, content: String): String {
        synchronized(this) { repositoryFiles.getOrPut("$owner/$repo") { linkedMapOf() }[path] = content }
        return "${baseUrl}git/$owner/$repo"
    }

    /** Adds a release of one asset (its download URL given) to a repository of the stand-in GitHub. */
    fun addRelease(owner: String, repo: String, tag: String, assetName: String, assetUrl: String) {
        val asset = JSONObject().put("id", id()).put("name", assetName).put("browser_download_url", assetUrl)
            .put("size", 0).put("download_count", 0).put("content_type", "application/javascript")
        val release = JSONObject().put("id", id()).put("tag_name", tag).put("assets", JSONArray().put(asset))
        synchronized(this) { releases.getOrPut("$owner/$repo") { JSONArray() }.put(release) }
    }

    private fun archive(files: Map<String, String>): ByteArray {
        val bytes = java.io.ByteArrayOutputStream()
        java.util.zip.ZipOutputStream(bytes).use { zip ->
            files.forEach { (name, text) ->
                zip.putNextEntry(java.util.zip.ZipEntry(name))
                zip.write(text.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    private fun applyFields(entry: JSONObject, from: JSONObject) {
        for (key in listOf("title", "description", "detail", "category", "allowPublicUpdates")) {
            if (from.has(key) && !from.isNull(key)) entry.put(key, from.get(key))
        }
    }

    private fun addVersion(entry: JSONObject, request: JSONObject) {
        val version = request.optJSONObject("version") ?: JSONObject()
        entry.getJSONArray("versions").put(version)
        entry.put("latestVersion", version.optString("version"))
        request.optJSONObject("repoVersion")?.let { entry.put("repoVersion", it) }
        request.optJSONObject("asset")?.let { asset ->
            if (asset.optString("id").isBlank()) asset.put("id", "asset-${id()}")
            entry.put("asset", asset)
        }
        entry.put("updatedAt", now())
    }

    private fun market(method: String, path: List<String>, query: Map<String, String>, body: JSONObject, login: String?): Reply {
        fun needLogin() = error(401, "Market session required")
        when {
            path == listOf("auth", "session") && method == "POST" -> {
                val token = body.optString("githubToken")
                val user = sessions["gh:$token"] ?: return error(401, "Unknown GitHub token")
                val session = "mkt-${id()}-$user"
                sessions[session] = user
                return Reply(200, JSONObject().put("token", session).put("expiresAt", System.currentTimeMillis() + 3_600_000))
            }
            path == listOf("entries") && method == "GET" -> {
                val q = query["q"].orEmpty().lowercase()
                val items = entries.values.filter { e ->
                    (query["type"].isNullOrBlank() || e.optString("type") == query["type"]) &&
                        (query["category"].isNullOrBlank() || e.optString("category") == query["category"]) &&
                        (q.isBlank() || e.optString("title").lowercase().contains(q) || e.optString("description").lowercase().contains(q))
                }
                return Reply(200, JSONObject().put("ok", true).put("items", JSONArray(items)))
            }
            path == listOf("entries") && method == "POST" -> {
                login ?: return needLogin()
                if (body.optString("title").isBlank()) return error(400, "Title is required")
                val entry = JSONObject().put("id", "e${id()}").put("type", body.optString("type"))
                    .put("status", "published").put("publisher", marketUser(login)).put("author", marketUser(login))
                    .put("publisherId", "gh_$login").put("authorId", "gh_$login")
                    .put("versions", JSONArray()).put("reactions", JSONArray())
                    .put("stats", JSONObject().put("likes", 0).put("downloads", 0))
                    .put("createdAt", now()).put("publishedAt", now())
                    .put("repositoryUrl", body.optJSONObject("repoVersion")?.optString("repositoryUrl").orEmpty())
                applyFields(entry, body)
                addVersion(entry, body)
                entries[entry.getString("id")] = entry
                return Reply(200, JSONObject().put("ok", true).put("item", entry))
            }
            path.size >= 2 && path[0] == "entries" -> {
                val entry = entries[path[1]] ?: return error(404, "Entry not found")
                val entryId = path[1]
                val owner = entry.optJSONObject("publisher")?.optString("login").orEmpty()
                when (path.drop(2).firstOrNull() to method) {
                    null to "GET" -> return Reply(200, JSONObject().put("ok", true).put("item", entry))
                    null to "DELETE" -> {
                        login ?: return needLogin()
                        if (owner != login) return error(403, "Not your entry")
                        entries.remove(entryId)
                        comments.remove(entryId)
                        return Reply(200, JSONObject().put("ok", true))
                    }
                    null to "PATCH" -> {
                        login ?: return needLogin()
                        if (owner != login && !entry.optBoolean("allowPublicUpdates")) return error(403, "Not your entry")
                        applyFields(entry, body)
                        entry.put("updatedAt", now())
                        return Reply(200, JSONObject().put("ok", true).put("item", entry))
                    }
                    "versions" to "POST" -> {
                        login ?: return needLogin()
                        if (owner != login && !entry.optBoolean("allowPublicUpdates")) return error(403, "Not your entry")
                        body.optJSONObject("entryPatch")?.let { applyFields(entry, it) }
                        addVersion(entry, body)
                        return Reply(200, JSONObject().put("ok", true).put("item", entry))
                    }
                    "comments" to "GET" -> return Reply(200, JSONObject().put("items", comments[entryId] ?: JSONArray()))
                    "comments" to "POST" -> {
                        login ?: return needLogin()
                        if (body.optString("body").isBlank()) return error(400, "Comment is empty")
                        val comment = JSONObject().put("id", "c${id()}").put("entryId", entryId)
                            .put("body", body.optString("body")).put("author", marketUser(login)).put("createdAt", now())
                        comments.getOrPut(entryId) { JSONArray() }.put(comment)
                        if (owner != login) notify(owner, "comment", entryId, "$login commented on ${entry.optString("title")}")
                        return Reply(200, JSONObject().put("ok", true).put("item", comment))
                    }
                    "reactions" to "POST" -> {
                        login ?: return needLogin()
                        val reaction = body.optString("reaction").ifBlank { "+1" }
                        if (reactedBy.getOrPut("$entryId/$reaction") { mutableSetOf() }.add(login)) {
                            val list = entry.getJSONArray("reactions")
                            val existing = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optString("reaction") == reaction }
                            if (existing != null) existing.put("total", existing.optInt("total") + 1)
                            else list.put(JSONObject().put("reaction", reaction).put("content", reaction).put("total", 1))
                            if (reaction == "+1" || reaction.equals("like", true)) {
                                val stats = entry.getJSONObject("stats")
                                stats.put("likes", stats.optInt("likes") + 1)
                            }
                        }
                        return Reply(200, JSONObject().put("ok", true).put("item", entry))
                    }
                }
                return error(405, "Method not allowed")
            }
            path.firstOrNull() == "my" && path.getOrNull(1) == "entries" -> {
                login ?: return needLogin()
                if (path.size == 4 && path[3] == "detail") {
                    val entry = entries[path[2]] ?: return error(404, "Entry not found")
                    return Reply(200, JSONObject().put("ok", true).put("item", entry))
                }
                val mine = entries.values.filter { it.optString("publisherId") == "gh_$login" }
                    .filter { query["type"].isNullOrBlank() || it.optString("type") == query["type"] }
                    .map { summary(it, login) }
                return Reply(200, JSONObject().put("ok", true).put("entries", JSONObject().put("entries", JSONArray(mine))))
            }
            path == listOf("notifications") -> {
                login ?: return needLogin()
                val all = notifications[login] ?: JSONArray()
                val offset = query["offset"]?.toIntOrNull() ?: 0
                val limit = query["limit"]?.toIntOrNull() ?: 20
                val page = JSONArray()
                for (i in offset until minOf(all.length(), offset + limit)) page.put(all.get(i))
                return Reply(200, JSONObject().put("items", page))
            }
            path == listOf("assets") && method == "POST" -> {
                login ?: return needLogin()
                val bytes = java.util.Base64.getDecoder().decode(body.optString("content"))
                val assetId = "asset-${id()}"
                assets[assetId] = bytes
                return Reply(200, JSONObject().put("ok", true).put("item", JSONObject().put("id", assetId)
                    .put("name", body.optString("name")).put("size", bytes.size)
                    .put("url", "${baseUrl}market/v2/assets/$assetId/content")))
            }
            path.size == 3 && path[0] == "assets" && path[2] == "content" ->
                return assets[path[1]]?.let { Reply(200, it) } ?: error(404, "Asset not found")
            path.size == 3 && path[0] == "assets" && path[2] == "download" -> {
                val entry = entries.values.firstOrNull { it.optJSONObject("asset")?.optString("id") == path[1] }
                    ?: return error(404, "Asset not found")
                val stats = entry.getJSONObject("stats")
                stats.put("downloads", stats.optInt("downloads") + 1)
                entry.put("lastDownloadAt", now())
                return Reply(302, null, entry.getJSONObject("asset").optString("url").ifBlank { baseUrl })
            }
            path.size == 2 && path[0] == "stats" -> {
                val items = JSONObject()
                entries.values.filter { it.optString("type") == path[1] }.forEach {
                    items.put(it.getString("id"), JSONObject().put("downloads", it.getJSONObject("stats").optInt("downloads"))
                        .put("lastDownloadAt", it.opt("lastDownloadAt")).put("updatedAt", it.optString("updatedAt")))
                }
                return Reply(200, JSONObject().put("updatedAt", now()).put("items", items))
            }
            path.size == 3 && path[0] == "private" && path[1] == "publishers" -> {
                val authors = JSONObject()
                entries.values.groupBy { it.optString("publisherId") }
                    .filterKeys { shard(it) == path[2].removeSuffix(".json") }
                    .forEach { (authorId, list) ->
                        authors.put(authorId, JSONObject().put("entries", JSONArray(list.map { summary(it, authorId.removePrefix("gh_")) })))
                    }
                return Reply(200, JSONObject().put("authors", authors))
            }
        }
        return error(404, "Not found")
    }

    private fun gitHub(method: String, path: List<String>, query: Map<String, String>, body: JSONObject, login: String?): Reply {
        if (path == listOf("login", "oauth", "access_token") && method == "POST") {
            // The authorization code names the account that signs in ("stand-in-user" when blank).
            val user = body.optString("code").ifBlank { "stand-in-user" }
            // On GitHub the code is a one-time value from the authorization redirect, and the
            // exchange also checks the client id and secret. This stub checks neither and turns
            // any code into a token for that login. It always answers JSON, where GitHub answers
            // form-encoded unless the request asks for JSON.
            val token = "gho_${id()}_$user"
            sessions["gh:$token"] = user
            return Reply(200, JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 28800))
        }
        // Any login gets a made-up user here, with an id taken from the login's hash code, whereas
        // GitHub answers 404 for an account that does not exist.
        if (path.size == 2 && path[0] == "users") return Reply(200, gitHubUser(path[1]))
        if (path == listOf("user")) return login?.let { Reply(200, gitHubUser(it)) } ?: error(401, "Requires authentication")
        if (path.size < 4 || path[0] != "repos") return error(404, "Not Found")
        val repo = "${path[1]}/${path[2]}"
        // Every owner/repo pair counts as existing here and starts with an empty list, where
        // GitHub answers 404 for a repository that does not exist or cannot be seen.
        val list = when (path[3]) {
            "issues" -> issues.getOrPut(repo) { JSONArray() }
            "releases" -> releases.getOrPut(repo) { JSONArray() }
            else -> return error(404, "Not Found")
        }
        if (path.size == 4) {
            if (method == "GET") {
                val labels = query["labels"]?.split(',')?.filter { it.isNotBlank() }.orEmpty()
                val state = query["state"] ?: "open"
                val out = JSONArray()
                // The whole list comes back in one response and page or per_page parameters are
                // ignored, where GitHub pages its list results (30 items by default).
                for (i in 0 until list.length()) {
                    val item = list.getJSONObject(i)
                    val names = item.optJSONArray("labels")?.let { a -> (0 until a.length()).map { a.getJSONObject(it).optString("name") } }.orEmpty()
                    if (path[3] == "issues" && (state != "all" && item.optString("state") != state || !names.containsAll(labels))) continue
                    out.put(item)
                }
                return Reply(200, out)
            }
            // Here any signed-in user may open issues or create releases in any repository, and an
            // issue with a blank title is accepted. GitHub needs push access to create a release
            // and rejects an issue without a title with 422.
            login ?: return error(401, "Requires authentication")
            val n = id()
            val item = if (path[3] == "issues") {
                JSONObject().put("id", n).put("number", list.length() + 1).put("title", body.optString("title"))
                    .put("body", body.optString("body")).put("state", "open").put("user", gitHubUser(login))
                    .put("labels", JSONArray((body.optJSONArray("labels") ?: JSONArray()).let { a ->
                        (0 until a.length()).map { JSONObject().put("id", it + 1).put("name", a.getString(it)).put("color", "ededed").put("description", JSONObject.NULL) }
                    }))
                    .put("comments", 0).put("html_url", "${baseUrl}github/$repo/issues/${list.length() + 1}")
                    .put("created_at", now()).put("updated_at", now())
            } else {
                // The release keeps whatever fields the body holds, assets included. On GitHub the
                // create call makes a release with no assets, and files are added through a
                // separate upload endpoint.
                JSONObject(body.toString()).put("id", n).put("published_at", now())
                    .put("assets", body.optJSONArray("assets") ?: JSONArray())
            }
            list.put(item)
            return Reply(201, item)
        }
        val number = path[4].toIntOrNull() ?: return error(404, "Not Found")
        val issue = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optInt("number") == number }
            ?: return error(404, "Not Found")
        val store = when (path.getOrNull(5)) {
            "comments" -> issueComments.getOrPut("$repo#$number") { JSONArray() }
            "reactions" -> issueReactions.getOrPut("$repo#$number") { JSONArray() }
            null -> {
                if (method == "PATCH") {
                    // Only the issue's author may edit it here, and only title, body and state are
                    // applied. GitHub also lets collaborators with write access edit an issue and
                    // takes further fields such as labels and assignees.
                    if (login != issue.optJSONObject("user")?.optString("login")) return error(403, "Not your issue")
                    for (key in listOf("title", "body", "state")) if (body.has(key)) issue.put(key, body.get(key))
                    issue.put("updated_at", now())
                }
                return Reply(200, issue)
            }
            else -> return error(404, "Not Found")
        }
        if (method == "GET") return Reply(200, store)
        login ?: return error(401, "Requires authentication")
        val item = JSONObject().put("id", id()).put("user", gitHubUser(login)).put("created_at", now())
        if (path[5] == "comments") {
            item.put("body", body.optString("body")).put("updated_at", now())
            issue.put("comments", issue.optInt("comments") + 1)
        } else {
            // Any content string is stored, and each POST adds a new reaction, even a repeat by
            // the same user. GitHub accepts only +1, -1, laugh, confused, heart, hooray, rocket
            // and eyes, and answers 200 with the existing reaction when a user repeats one.
            item.put("content", body.optString("content"))
        }
        store.put(item)
        return Reply(201, item)
    }

    private fun handle(client: Socket) {
        val input = client.getInputStream().buffered()
        val requestLine = input.readHttpLine() ?: return
        var length = 0
        var authorization = ""
        while (true) {
            val line = input.readHttpLine() ?: return
            if (line.isEmpty()) break
            val lower = line.lowercase()
            if (lower.startsWith("content-length:")) length = line.substringAfter(':').trim().toInt()
            if (lower.startsWith("authorization:")) authorization = line.substringAfter(':').trim().substringAfter(' ')
        }
        val body = input.readNBytes(length) // Content-Length counts bytes, not characters
        val (method, target) = requestLine.split(' ').let { it[0] to it.getOrElse(1) { "/" } }
        val path = target.substringBefore('?').split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val query = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val json = runCatching { JSONObject(String(body, Charsets.UTF_8).ifBlank { "{}" }) }.getOrElse { JSONObject() }
        val reply = synchronized(this) {
            when {
                path.take(2) == listOf("market", "v2") -> market(method, path.drop(2), query, json, sessions[authorization])
                path.firstOrNull() == "git" && path.takeLast(2) == listOf("archive", "HEAD.zip") && path.size == 5 ->
                    repositoryFiles["${path[1]}/${path[2]}"]?.let { Reply(200, archive(it)) } ?: error(404, "Not Found")
                path.firstOrNull() == "github" -> gitHub(method, path.drop(1), query, json, sessions["gh:$authorization"])
                else -> error(404, "Not found")
            }
        }
        val bytes = reply.body as? ByteArray ?: reply.body?.toString()?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
        val status = when (reply.code) { 200 -> "OK"; 201 -> "Created"; 302 -> "Found"; 401 -> "Unauthorized"; 403 -> "Forbidden"; 404 -> "Not Found"; else -> "Error" }
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 ${reply.code} $status\r\nContent-Type: ${if (reply.body is ByteArray) "application/octet-stream" else "application/json"}\r\n" +
            (reply.location?.let { "Location: $it\r\n" } ?: "") +
            "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(bytes)
        out.flush()
    }
}

fun main() {
    val server = StandInMarketServer(System.getenv("MARKET_STAND_IN_PORT")?.toIntOrNull() ?: 8091).start()
    println("Stand-in market server: ${server.baseUrl} (GitHub API: ${server.gitHubBaseUrl})")
    Thread.currentThread().join()
}
