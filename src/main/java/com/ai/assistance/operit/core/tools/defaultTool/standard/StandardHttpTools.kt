/*
 * Gives the AI HTTP calls and cookie control through one OkHttp client held in the companion
 * object, so every instance shares its connections and cookies. buildRequest turns the url,
 * method, headers and body parameters into a Request. httpRequest and multipartRequest run on the
 * IO dispatcher and format the response with describe. httpRequestStream emits each body line
 * before that same description. The cookie jar fills cookieStore from responses and reads it back
 * for requests, and manageCookies works on the same map.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/** HTTP tools for the AI: plain, streamed and multipart requests with a shared cookie store. */
class StandardHttpTools(private val context: Context) {

    companion object {
        /**
         * describe cuts longer bodies: a 70,000-character body keeps its first 64,000 characters
         * and gains a truncation note.
         */
        private const val MAX_BODY_CHARS = 64_000

        /** Cookies by host, shared by every request the tools make. */
        private val cookieStore = ConcurrentHashMap<String, MutableMap<String, Cookie>>()

        private val cookieJar =
                object : CookieJar {
                    // Keys by the response host and overwrites by name, so when sid arrives twice
                    // only the last value stays.
                    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                        val map = cookieStore.getOrPut(url.host) { ConcurrentHashMap() }
                        cookies.forEach { map[it.name] = it }
                    }

                    // Returns only the host's cookies that Cookie.matches accepts for this URL,
                    // checking domain, path and the secure flag; an unknown host gives an empty
                    // list.
                    override fun loadForRequest(url: HttpUrl): List<Cookie> =
                            cookieStore[url.host]?.values?.filter { it.matches(url) }.orEmpty()
                }

        /**
         * Built on first use and shared by all calls; the read timeout limits each wait for data,
         * not the whole response.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build()
        }
    }

    private fun AITool.headers(builder: Request.Builder) {
        // A missing or blank headers parameter leaves the builder untouched; otherwise the value
        // must be a JSON object, and malformed JSON throws from the constructor.
        val raw = param("headers")?.takeIf { it.isNotBlank() } ?: return
        val json = JSONObject(raw)
        // header() replaces any value already set for that name, so each JSON key yields exactly
        // one header.
        json.keys().forEach { builder.header(it, json.getString(it)) }
    }

    private fun buildRequest(tool: AITool): Request {
        val url = tool.required("url")
        // Defaults to GET; uppercasing lets post and POST reach the same branches below.
        val method = (tool.param("method") ?: "GET").uppercase()
        val builder = Request.Builder().url(url)
        tool.headers(builder)
        val body = tool.param("body")
        // An explicit content_type wins; otherwise body_type json gives application/json and
        // anything else text/plain. An unparsable value becomes a null media type.
        val contentType = (tool.param("content_type") ?: if (tool.param("body_type") == "json") "application/json" else "text/plain").toMediaTypeOrNull()
        val requestBody =
                when {
                    // OkHttp rejects a body on GET and HEAD and requires one on POST, PUT and
                    // PATCH, so other methods without a body get an empty, untyped body instead of
                    // null.
                    method == "GET" || method == "HEAD" -> null
                    body != null -> body.toRequestBody(contentType)
                    else -> ByteArray(0).toRequestBody(null)
                }
        return builder.method(method, requestBody).build()
    }

    private fun describe(response: Response, body: String): String = buildString {
        // trimEnd drops the trailing space when the status message is empty, as HTTP/2 responses
        // have, giving "HTTP 200".
        appendLine("HTTP ${response.code} ${response.message}".trimEnd())
        appendLine("URL: ${response.request.url}")
        response.header("Content-Type")?.let { appendLine("Content-Type: $it") }
        appendLine()
        append(if (body.length > MAX_BODY_CHARS) body.take(MAX_BODY_CHARS) + "\n... (truncated)" else body)
    }

    suspend fun httpRequest(tool: AITool): ToolResult =
            withContext(Dispatchers.IO) {
                tool.guarded {
                    // use closes the response whether the body is read fully or an exception
                    // escapes.
                    client.newCall(buildRequest(tool)).execute().use { response ->
                        val text = describe(response, response.body?.string().orEmpty())
                        // A non-2xx status still carries the full description as result data, with
                        // only the status code in the error argument.
                        if (response.isSuccessful) tool.ok(text) else ToolResult(tool.name, false, com.ai.assistance.operit.core.tools.StringResultData(text), "HTTP ${response.code}")
                    }
                }
            }

    /** Emits the response body line by line as it arrives, then a final result with all of it. */
    fun httpRequestStream(tool: AITool): Flow<ToolResult> =
            flow {
                        // Only building the request is caught here, so a bad URL or headers JSON
                        // becomes one failure result; errors from execute or body reads reach the
                        // collector.
                        val request = runCatching { buildRequest(tool) }
                        if (request.isFailure) {
                            emit(tool.fail(request.exceptionOrNull()?.message ?: "Bad request"))
                            return@flow
                        }
                        // The flowOn below runs this blocking execute and every read on the IO
                        // dispatcher, while the collector receives emissions on its own context.
                        client.newCall(request.getOrThrow()).execute().use { response ->
                            val all = StringBuilder()
                            // A response with no body skips the loop and gives a description with
                            // an empty body.
                            val source = response.body?.source()
                            while (source != null && !source.exhausted()) {
                                // Each line is emitted as its own ok result as soon as it is read,
                                // so a collector sees progress before the status is judged; a last
                                // line without a newline is still read.
                                val line = source.readUtf8Line() ?: break
                                all.appendLine(line)
                                emit(tool.ok(line))
                            }
                            val text = describe(response, all.toString())
                            // The closing emission repeats everything already streamed, truncated
                            // by describe, and is a failure on a non-2xx status.
                            emit(if (response.isSuccessful) tool.ok(text) else tool.fail("HTTP ${response.code}: $text"))
                        }
                    }
                    .flowOn(Dispatchers.IO)

    suspend fun multipartRequest(tool: AITool): ToolResult =
            withContext(Dispatchers.IO) {
                tool.guarded {
                    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    // form_data is a JSON object whose values each become one plain text part.
                    tool.param("form_data")?.takeIf { it.isNotBlank() }?.let { raw ->
                        val form = JSONObject(raw)
                        form.keys().forEach { builder.addFormDataPart(it, form.getString(it)) }
                    }
                    tool.param("files")?.takeIf { it.isNotBlank() }?.let { raw ->
                        val files = JSONArray(raw)
                        for (i in 0 until files.length()) {
                            val f = files.getJSONObject(i)
                            val file = File(f.getString("file_path"))
                            // Each entry needs file_path. field_name, file_name and content_type
                            // default to file, the file's own name and application/octet-stream.
                            // The first missing file ends the call before any request is sent.
                            if (!file.isFile) return@guarded tool.fail("File not found: ${file.path}")
                            builder.addFormDataPart(
                                    f.optString("field_name", "file"),
                                    f.optString("file_name", file.name),
                                    file.asRequestBody(f.optString("content_type", "application/octet-stream").toMediaTypeOrNull())
                            )
                        }
                    }
                    val requestBuilder = Request.Builder().url(tool.required("url"))
                    tool.headers(requestBuilder)
                    // The method defaults to POST here. With neither form_data nor files the
                    // multipart builder has no parts, and OkHttp's build() throws.
                    val request = requestBuilder.method((tool.param("method") ?: "POST").uppercase(), builder.build()).build()
                    client.newCall(request).execute().use { response ->
                        val text = describe(response, response.body?.string().orEmpty())
                        if (response.isSuccessful) tool.ok(text) else tool.fail("HTTP ${response.code}: $text")
                    }
                }
            }

    /** action = get | set | clear, for a domain; set takes "name=value; name2=value2". */
    suspend fun manageCookies(tool: AITool): ToolResult =
            withContext(Dispatchers.IO) {
                tool.guarded {
                    // get is the default action, and lowercasing makes the action match
                    // case-insensitive.
                    val action = (tool.param("action") ?: "get").lowercase()
                    val domain = tool.param("domain")?.removePrefix("https://")?.removePrefix("http://")?.substringBefore('/')
                    when (action) {
                        "get" -> {
                            // Without a domain every stored host is listed; with one, only that
                            // exact key, so a subdomain's cookies are left out.
                            val hosts = if (domain.isNullOrBlank()) cookieStore.keys.toList() else listOf(domain)
                            tool.ok(buildString {
                                hosts.forEach { host ->
                                    cookieStore[host]?.values?.forEach { appendLine("$host: ${it.name}=${it.value}") }
                                }
                                if (isEmpty()) append("No cookies")
                            })
                        }
                        "set" -> {
                            val host = domain?.takeIf { it.isNotBlank() } ?: throw MissingParameterException("domain")
                            val url = "https://$host/".toHttpUrl()
                            // Splits on ; and then on the first =, so "a=1; b; c=x=y" yields a=1
                            // and c=x=y and drops b; names and values are trimmed.
                            val cookies = tool.required("cookies").split(';').mapNotNull { part ->
                                val (name, value) = part.split('=', limit = 2).takeIf { it.size == 2 } ?: return@mapNotNull null
                                Cookie.Builder().domain(host).path("/").name(name.trim()).value(value.trim()).build()
                            }
                            // Goes through the jar, so these cookies replace same-named ones just
                            // as response cookies do.
                            cookieJar.saveFromResponse(url, cookies)
                            tool.ok("Set ${cookies.size} cookie(s) for $host")
                        }
                        "clear" -> {
                            // No domain clears every host; a domain removes only that exact host
                            // key.
                            if (domain.isNullOrBlank()) cookieStore.clear() else cookieStore.remove(domain)
                            tool.ok("Cleared cookies${if (domain.isNullOrBlank()) "" else " for $domain"}")
                        }
                        else -> tool.fail("Unknown action: $action (use get, set or clear)")
                    }
                }
            }
}
