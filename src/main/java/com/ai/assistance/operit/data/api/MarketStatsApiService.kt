/*
 * Talks to the market v2 backend over OkHttp, with most calls going through one private call
 * helper that returns a Result. call builds the URL from the shared BASE_URL plus encoded path
 * segments and query parameters. For authenticated calls it adds a market session token from
 * ensureMarketSession, which trades the stored GitHub token for a session and caches it per GitHub
 * token. The base URLs live in companion fields, so every instance and the static accessors see
 * the same addresses. The init block and the setters keep those fields in step with preferences. A
 * 401 on an authenticated call clears the cached session and retries once with a fresh one.
 */
package com.ai.assistance.operit.data.api

import android.content.Context
import com.ai.assistance.operit.data.preferences.GitHubAuthPreferences
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Client of the market v2 backend (entries, versions, comments, reactions, notifications, download
 * counts) and of its static host (publisher shards). Both addresses are settings ("market_base_url",
 * "market_static_base_url") that point at this machine (localhost) by default. Signed-in calls carry
 * a market session obtained with the GitHub login's token.
 */
class MarketStatsApiService(context: Context) {
    /**
     * Holds the application context rather than the caller's context, because the instance is kept
     * as a process-wide singleton.
     */
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val dynamicClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * newBuilder shares dynamicClient's connection pool, dispatcher and timeouts, while still
     * letting settings be changed independently.
     */
    val staticClient: OkHttpClient = dynamicClient.newBuilder().build()
    val json = Json { ignoreUnknownKeys = true }

    @Volatile private var sessionToken: String? = null
    @Volatile private var sessionGitHubToken: String? = null

    /**
     * Constructing any instance reloads the saved addresses into the companion fields that every
     * instance reads.
     */
    init {
        baseUrlValue = prefs.getString(KEY_BASE_URL, null) ?: DEFAULT_BASE_URL
        staticBaseUrlValue = prefs.getString(KEY_STATIC_BASE_URL, null) ?: DEFAULT_BASE_URL
    }

    /** Address of the market API. */
    var baseUrl: String
        get() = baseUrlValue
        set(value) { prefs.edit().putString(KEY_BASE_URL, value).apply(); baseUrlValue = value; sessionToken = null }

    /** Address of the static market host (publisher shards). */
    var staticBaseUrl: String
        get() = staticBaseUrlValue
        set(value) { prefs.edit().putString(KEY_STATIC_BASE_URL, value).apply(); staticBaseUrlValue = value }

    /**
     * Returns a market session token, exchanging the GitHub login's token for one when none is held
     * (or the login changed). Blocks; throws when nobody is signed in.
     */
    fun ensureMarketSession(): String {
        // runBlocking suspends nothing: it blocks the calling thread until the flow yields its
        // current value. call() invokes this from Dispatchers.IO. A null token means nobody is
        // signed in.
        val gitHubToken = runBlocking { GitHubAuthPreferences.getInstance(appContext).accessTokenFlow.first() }
            ?: throw IllegalStateException("Sign in with GitHub first")
        // The cached session is reused only when it was issued for the same GitHub token, so
        // signing in as someone else forces a new exchange.
        sessionToken?.let { if (sessionGitHubToken == gitHubToken) return it }
        val url = BASE_URL.newBuilder().addPathSegments("market/v2/auth/session").build()
        val body = json.encodeToString(MarketV2SessionRequest.serializer(), MarketV2SessionRequest(gitHubToken))
        // This request carries no Authorization header; the GitHub token travels only in the JSON
        // body.
        val request = Request.Builder().url(url).post(body.toRequestBody(JSON_MEDIA_TYPE))
            .addHeader("User-Agent", "Operit-Market-V2").build()
        dynamicClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException(buildHttpErrorMessage(response, text))
            val token = json.decodeFromString(MarketV2SessionResponse.serializer(), text).token
            // A successful status with a blank token is still treated as a failure, and nothing is
            // cached in that case.
            check(token.isNotBlank()) { "Market session not granted" }
            sessionToken = token
            sessionGitHubToken = gitHubToken
            return token
        }
    }

    /** "HTTP <code>: <server error or start of body>". */
    fun buildHttpErrorMessage(response: Response, body: String): String {
        // The server's "error" field is preferred. For example, {"error":"nope"} with status 403
        // gives "HTTP 403: nope". A non-JSON body makes JSONObject throw, so the first 200
        // characters of the body are used instead. With an empty body, the status message is used.
        val detail = runCatching { JSONObject(body).optString("error") }.getOrNull().orEmpty()
            .ifBlank { body.take(200) }.ifBlank { response.message }
        return "HTTP ${response.code}: $detail"
    }

    /** The static shard file holding an author's entries: first two hex digits of the id's SHA-256. */
    fun marketShard(authorId: String): String =
        MessageDigest.getInstance("SHA-256").digest(authorId.toByteArray(Charsets.UTF_8))
            .first().toInt().and(0xff).toString(16).padStart(2, '0')

    /**
     * Classifies where OkHttp got a response. "cache" means it came wholly from the cache;
     * "conditional" means a cached copy was revalidated over the network.
     */
    fun resolveResponseSource(response: Response): String = when {
        response.cacheResponse != null && response.networkResponse == null -> "cache"
        response.cacheResponse != null -> "conditional"
        else -> "network"
    }

    /** Public entry list: optional type, category and search text. */
    suspend fun listEntries(type: String = "", category: String = "", query: String = ""): Result<List<MarketV2Entry>> =
        call("GET", listOf("market", "v2", "entries"),
            query = mapOf("type" to type, "category" to category, "q" to query).filterValues { it.isNotBlank() }
        ) { json.decodeFromString(MarketV2EntriesResponse.serializer(), it).items }

    suspend fun getEntry(entryId: String): Result<MarketV2Entry> =
        call("GET", listOf("market", "v2", "entries", entryId)) {
            val decoded = json.decodeFromString(MarketV2EntryResponse.serializer(), it)
            // Some answers put the entry under "item" and others under "entry"; either is
            // accepted, and an answer with neither becomes a failure.
            decoded.item ?: decoded.entry ?: error("Entry not found")
        }

    suspend fun getComments(entryId: String): Result<List<MarketV2Comment>> =
        call("GET", listOf("market", "v2", "entries", entryId, "comments")) {
            json.decodeFromString(MarketV2CommentsResponse.serializer(), it).items
        }

    /**
     * authenticated = true makes call attach a market session, which may first run the blocking
     * session exchange.
     */
    suspend fun postComment(entryId: String, body: String): Result<MarketV2Comment> =
        call("POST", listOf("market", "v2", "entries", entryId, "comments"),
            body = json.encodeToString(MarketV2CommentRequest.serializer(), MarketV2CommentRequest(body)),
            authenticated = true
        ) {
            val decoded = json.decodeFromString(MarketV2CommentResponse.serializer(), it)
            decoded.item ?: decoded.comment ?: error("Comment not saved")
        }

    /** Adds the signed-in user's reaction; the answer is the entry with its new counts. */
    suspend fun addReaction(entryId: String, reaction: String): Result<MarketV2Entry> =
        call("POST", listOf("market", "v2", "entries", entryId, "reactions"),
            body = json.encodeToString(MarketV2ReactionRequest.serializer(), MarketV2ReactionRequest(reaction)),
            authenticated = true
        ) {
            val decoded = json.decodeFromString(MarketV2EntryResponse.serializer(), it)
            decoded.item ?: decoded.entry ?: error("Entry not found")
        }

    /**
     * The request is encoded as given, and the created entry is read from item or entry.
     */
    suspend fun publishEntry(request: MarketV2PublishRequest): Result<MarketV2Entry> =
        call("POST", listOf("market", "v2", "entries"),
            body = json.encodeToString(MarketV2PublishRequest.serializer(), request),
            authenticated = true
        ) {
            val decoded = json.decodeFromString(MarketV2PublishResponse.serializer(), it)
            decoded.item ?: decoded.entry ?: error("Entry not published")
        }

    /** Removes the signed-in publisher's entry from the market. */
    suspend fun deleteEntry(entryId: String): Result<Unit> =
        call("DELETE", listOf("market", "v2", "entries", entryId), authenticated = true) { }

    /** Uploads an artifact file; the answer is the asset to attach to a version. */
    suspend fun uploadAsset(name: String, bytes: ByteArray): Result<MarketV2Asset> =
        call("POST", listOf("market", "v2", "assets"),
            body = org.json.JSONObject().put("name", name)
                .put("content", java.util.Base64.getEncoder().encodeToString(bytes)).toString(),
            authenticated = true
        ) {
            // The file is sent as Base64 inside JSON, so the request body is about four thirds of
            // the file's size.
            val decoded = json.decodeFromString(MarketV2EntryAssetResponse.serializer(), it)
            decoded.item ?: error("Asset not saved")
        }

    /** Download counts of every entry of one type. */
    suspend fun getTypeStats(type: String): Result<MarketTypeStatsResponse> =
        call("GET", listOf("market", "v2", "stats", type)) {
            json.decodeFromString(MarketTypeStatsResponse.serializer(), it)
        }

    /**
     * Common request path. segments become escaped path parts, query becomes encoded parameters,
     * and decode maps the success body.
     */
    private suspend fun <T> call(
        method: String,
        segments: List<String>,
        query: Map<String, String> = emptyMap(),
        body: String? = null,
        authenticated: Boolean = false,
        decode: (String) -> T
    ): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            // A blank segment, such as an empty entryId, fails before any network traffic instead
            // of calling a different endpoint.
            check(segments.none { it.isBlank() }) { "Missing entry id" }
            val url = BASE_URL.newBuilder().apply {
                // addPathSegment percent-encodes each part, so an id containing "/" stays a single
                // segment.
                segments.forEach { addPathSegment(it.trim()) }
                query.forEach { (key, value) -> addQueryParameter(key, value) }
            }.build()
            val builder = Request.Builder().url(url).addHeader("User-Agent", "Operit-Market-V2")
            if (authenticated) builder.addHeader("Authorization", "Bearer ${ensureMarketSession()}")
            // Non-GET methods get an empty body when none is given, because OkHttp requires a body
            // for POST.
            when (method) {
                "GET" -> builder.get()
                else -> builder.method(method, (body ?: "").toRequestBody(JSON_MEDIA_TYPE))
            }
            var httpResponse = dynamicClient.newCall(builder.build()).execute()
            // One retry only: the stale session is dropped, ensureMarketSession fetches a new one,
            // and header() replaces the old Authorization value. A second 401 is reported as an
            // ordinary HTTP error.
            if (authenticated && httpResponse.code == 401) {
                // The first response is closed before the retry so its connection is released.
                httpResponse.close()
                sessionToken = null
                builder.header("Authorization", "Bearer ${ensureMarketSession()}")
                httpResponse = dynamicClient.newCall(builder.build()).execute()
            }
            httpResponse.use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) error(buildHttpErrorMessage(response, text))
                decode(text)
            }
        }
    }

    companion object {
        private const val PREFS = "market_api"
        private const val KEY_BASE_URL = "market_base_url"
        private const val KEY_STATIC_BASE_URL = "market_static_base_url"
        const val DEFAULT_BASE_URL = "http://localhost:8091/"

        /**
         * Shared by all instances. The init block and the baseUrl and staticBaseUrl setters are
         * the only writers.
         */
        @Volatile private var baseUrlValue: String = DEFAULT_BASE_URL
        @Volatile private var staticBaseUrlValue: String = DEFAULT_BASE_URL

        /**
         * The address is parsed again on every read, so a changed setting takes effect on the next
         * request. An unparsable value throws here.
         */
        val BASE_URL: HttpUrl get() = baseUrlValue.toHttpUrl()
        val STATIC_BASE_URL: HttpUrl get() = staticBaseUrlValue.toHttpUrl()
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
        /**
         * Redirect answers come back to the caller as responses instead of being followed.
         */
        val NO_REDIRECT_DYNAMIC_CLIENT: OkHttpClient = OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()

        @Volatile private var instance: MarketStatsApiService? = null

        fun getInstance(context: Context): MarketStatsApiService =
            instance ?: synchronized(this) {
                instance ?: MarketStatsApiService(context).also { instance = it }
            }
    }
}
