/*
 * Wraps the GitHub REST API and its OAuth code exchange in suspend calls that return Result values
 * instead of throwing. Every public method builds a relative path and, when there is one, a JSON
 * body, then hands them to send together with a decoder for the expected answer. send puts the
 * path under baseUrl, picks the Authorization header from its token argument, runs the request on
 * the IO dispatcher and turns the response text into the caller's type. Any failure along the way
 * comes back as Result.failure: a bad URL, a network error, a non-2xx status or JSON that does not
 * decode. The serializable classes mirror GitHub's snake_case field names, so they decode directly
 * without renaming.
 */
package com.ai.assistance.operit.data.api

import android.content.Context
import com.ai.assistance.operit.data.preferences.GitHubAuthPreferences
import com.ai.assistance.operit.data.preferences.GitHubUser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** A GitHub issue; market entries of the skill and MCP markets are issues. */
@Serializable
data class GitHubIssue(
    val id: Long = 0,
    val number: Int,
    val title: String,
    val body: String? = null,
    val state: String = "open",
    val user: GitHubUser? = null,
    val labels: List<GitHubLabel> = emptyList(),
    val comments: Int = 0,
    val html_url: String = "",
    val created_at: String = "",
    val updated_at: String = ""
)

/**
 * Defaults on user and the timestamps let a comment decode even when the server leaves those
 * fields out.
 */
@Serializable
data class GitHubComment(
    val id: Long,
    val body: String,
    val user: GitHubUser? = null,
    val created_at: String = "",
    val updated_at: String = ""
)

/**
 * A release of a repository. Only id and tag_name are required; an answer missing either fails to
 * decode.
 */
@Serializable
data class GitHubRelease(
    val id: Long,
    val tag_name: String,
    val name: String? = null,
    val body: String? = null,
    val draft: Boolean = false,
    val prerelease: Boolean = false,
    val published_at: String? = null,
    val assets: List<GitHubReleaseAsset> = emptyList()
)

/**
 * Every field has a default, so an answer without access_token still decodes, with an empty token.
 * Callers must check for that case.
 */
@Serializable
data class GitHubAccessTokenResponse(
    val access_token: String = "",
    val token_type: String = "bearer",
    val expires_in: Long? = null,
    val refresh_token: String? = null
)

/**
 * Client of the GitHub REST API (user, issues, comments, reactions, releases) and of its OAuth
 * token exchange. The API address is the setting "github_api_base_url", pointing at this machine
 * (localhost) by default; signed-in calls send the token kept in [GitHubAuthPreferences].
 */
class GitHubApiService(context: Context) {
    /**
     * This preferences file holds only the API base URL.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val auth = GitHubAuthPreferences.getInstance(context.applicationContext)
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    /**
     * GitHub answers carry many more fields than these classes declare. Without ignoreUnknownKeys,
     * decoding would throw on the first extra field.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /** Address of the GitHub API (and of its login/oauth endpoints). */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null) ?: DEFAULT_BASE_URL
        set(value) = prefs.edit().putString(KEY_BASE_URL, value).apply()

    /** Exchanges an OAuth authorization code for an access token. */
    suspend fun exchangeCodeForToken(clientId: String, code: String): Result<GitHubAccessTokenResponse> =
        send("POST", "login/oauth/access_token", json.encodeToString(
            kotlinx.serialization.json.JsonObject.serializer(),
            kotlinx.serialization.json.buildJsonObject {
                // token = null below, so this exchange never carries the signed-in user's
                // Authorization header.
                put("client_id", kotlinx.serialization.json.JsonPrimitive(clientId))
                put("code", kotlinx.serialization.json.JsonPrimitive(code))
            }
        ), token = null) { json.decodeFromString(GitHubAccessTokenResponse.serializer(), it) }

    /**
     * With the default "", send uses the stored login's header. Passing a token checks whose token
     * it is, and null sends the request with no credentials.
     */
    suspend fun getUser(token: String? = ""): Result<GitHubUser> =
        send("GET", "user", token = token) { json.decodeFromString(GitHubUser.serializer(), it) }

    /**
     * The query is glued into the path and parsed later by toHttpUrl. For example owner "a", repo
     * "b" and labels "skill" give "repos/a/b/issues?state=open&labels=skill". No page or per_page
     * parameter is sent, so the list is the single page the server returns by default.
     */
    suspend fun getIssues(owner: String, repo: String, labels: String? = null, state: String = "open"): Result<List<GitHubIssue>> =
        send("GET", "repos/$owner/$repo/issues?state=$state" + (labels?.let { "&labels=$it" } ?: "")) {
            json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(GitHubIssue.serializer()), it)
        }

    /**
     * Sent with the signed-in user's token, because token keeps its "" default.
     */
    suspend fun createIssue(owner: String, repo: String, request: CreateIssueRequest): Result<GitHubIssue> =
        send("POST", "repos/$owner/$repo/issues", json.encodeToString(CreateIssueRequest.serializer(), request)) {
            json.decodeFromString(GitHubIssue.serializer(), it)
        }

    /** Another account by its login (its avatar, name). */
    suspend fun getUserByLogin(login: String): Result<GitHubUser> =
        send("GET", "users/$login") { json.decodeFromString(GitHubUser.serializer(), it) }

    /** Edits an issue: its title, body or state ("open" / "closed"); null fields stay as they are. */
    suspend fun updateIssue(
        owner: String,
        repo: String,
        issueNumber: Int,
        title: String? = null,
        body: String? = null,
        state: String? = null
    ): Result<GitHubIssue> =
        send("PATCH", "repos/$owner/$repo/issues/$issueNumber", json.encodeToString(
            kotlinx.serialization.json.JsonObject.serializer(),
            kotlinx.serialization.json.buildJsonObject {
                // Only non-null arguments become fields, so a PATCH with only state set leaves the
                // title and body untouched.
                title?.let { put("title", kotlinx.serialization.json.JsonPrimitive(it)) }
                body?.let { put("body", kotlinx.serialization.json.JsonPrimitive(it)) }
                state?.let { put("state", kotlinx.serialization.json.JsonPrimitive(it)) }
            }
        )) { json.decodeFromString(GitHubIssue.serializer(), it) }

    suspend fun getIssueComments(owner: String, repo: String, issueNumber: Int): Result<List<GitHubComment>> =
        send("GET", "repos/$owner/$repo/issues/$issueNumber/comments") {
            json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(GitHubComment.serializer()), it)
        }

    /**
     * The comment text is wrapped in CreateCommentRequest before it is encoded.
     */
    suspend fun createIssueComment(owner: String, repo: String, issueNumber: Int, body: String): Result<GitHubComment> =
        send("POST", "repos/$owner/$repo/issues/$issueNumber/comments",
            json.encodeToString(CreateCommentRequest.serializer(), CreateCommentRequest(body))) {
            json.decodeFromString(GitHubComment.serializer(), it)
        }

    suspend fun getIssueReactions(owner: String, repo: String, issueNumber: Int): Result<List<GitHubReaction>> =
        send("GET", "repos/$owner/$repo/issues/$issueNumber/reactions") {
            json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(GitHubReaction.serializer()), it)
        }

    /**
     * content is the reaction name and is passed through to the server as given.
     */
    suspend fun createIssueReaction(owner: String, repo: String, issueNumber: Int, content: String): Result<GitHubReaction> =
        send("POST", "repos/$owner/$repo/issues/$issueNumber/reactions",
            json.encodeToString(CreateReactionRequest.serializer(), CreateReactionRequest(content))) {
            json.decodeFromString(GitHubReaction.serializer(), it)
        }

    suspend fun getReleases(owner: String, repo: String): Result<List<GitHubRelease>> =
        send("GET", "repos/$owner/$repo/releases") {
            json.decodeFromString(kotlinx.serialization.builtins.ListSerializer(GitHubRelease.serializer()), it)
        }

    /**
     * Shared request path for every call. token follows the rule noted below, and decode maps the
     * success body to T.
     */
    private suspend fun <T> send(
        method: String,
        path: String,
        body: String? = null,
        token: String? = "",
        decode: (String) -> T
    ): Result<T> = withContext(Dispatchers.IO) {
        // runCatching turns a malformed URL, an I/O error, the HTTP error raised below and any
        // decoding exception into Result.failure.
        runCatching {
            val url = (baseUrl.trimEnd('/') + "/" + path).toHttpUrl()
            val builder = Request.Builder().url(url)
                .addHeader("Accept", "application/vnd.github+json")
                .addHeader("User-Agent", "Operit-Market-V2")
            // "" means: use the signed-in user's token if any; null: send none.
            val authorization = if (token == "") auth.getAuthorizationHeader() else token?.let { "Bearer $it" }
            authorization?.let { builder.addHeader("Authorization", it) }
            // Every method other than GET gets a body, "{}" when the caller gave none, because
            // OkHttp rejects POST and PATCH without a body.
            if (method == "GET") builder.get() else builder.method(method, (body ?: "{}").toRequestBody(jsonType))
            // use closes the response, and with it the connection, even when decode throws.
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // Only the first 200 characters of the error body go into the message, which keeps
                // it short.
                if (!response.isSuccessful) error("GitHub HTTP ${response.code}: ${text.take(200)}")
                decode(text)
            }
        }
    }

    companion object {
        private const val PREFS = "github_api"
        private const val KEY_BASE_URL = "github_api_base_url"
        /**
         * The trailing slash is harmless because send trims it before appending the path.
         */
        const val DEFAULT_BASE_URL = "http://localhost:8091/github/"
    }
}
