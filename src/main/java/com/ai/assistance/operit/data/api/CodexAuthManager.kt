package com.ai.assistance.operit.data.api

import android.content.Context
import com.ai.assistance.operit.data.preferences.CodexAuthState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * The Codex account of the app: keeps the signed-in state (tokens, account, last usage) in the
 * app's preferences, signs out, and reads the account's usage from the sign-in service, whose base
 * URL is the "codex_auth_base_url" setting (a local service by default).
 */
class CodexAuthManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val client = OkHttpClient()
    private val _authState = sharedState.also { it.value = read() }
    val authState: StateFlow<CodexAuthState> = _authState.asStateFlow()

    /** Base URL of the sign-in service (authorize, token and usage endpoints). */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null)?.trimEnd('/') ?: DEFAULT_BASE_URL
        set(value) { prefs.edit().putString(KEY_BASE_URL, value.trimEnd('/')).apply() }

    fun saveLogin(state: CodexAuthState) {
        prefs.edit().putString(KEY_ACCESS, state.accessToken).putString(KEY_REFRESH, state.refreshToken)
            .putString(KEY_ACCOUNT, state.accountId).putString(KEY_EMAIL, state.email)
            .putLong(KEY_EXPIRES, state.expiresAtMillis).remove(KEY_USAGE).remove(KEY_USAGE_AT).commit()
        _authState.value = read()
    }

    /** Forgets the account's tokens and usage. */
    suspend fun logout() = withContext(Dispatchers.IO) {
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).remove(KEY_ACCOUNT).remove(KEY_EMAIL)
            .remove(KEY_EXPIRES).remove(KEY_USAGE).remove(KEY_USAGE_AT).commit()
        _authState.value = CodexAuthState()
    }

    /** Reads the signed-in account's usage windows and keeps them with the account. */
    suspend fun refreshUsage(): CodexUsageSnapshot = withContext(Dispatchers.IO) {
        val token = _authState.value.accessToken ?: throw IllegalStateException("Not signed in to Codex")
        val request = Request.Builder().url("$baseUrl/api/codex/usage").header("Authorization", "Bearer $token").build()
        val body = client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("Usage request failed: HTTP ${response.code} $text")
            text
        }
        val snapshot = parseUsage(JSONObject(body))
        prefs.edit().putString(KEY_USAGE, Json.encodeToString(CodexUsageSnapshot.serializer(), snapshot))
            .putLong(KEY_USAGE_AT, System.currentTimeMillis()).commit()
        _authState.value = read()
        snapshot
    }

    private fun parseUsage(json: JSONObject): CodexUsageSnapshot {
        fun window(name: String) = json.optJSONObject(name)?.let {
            CodexUsageWindow(
                usedPercent = it.optInt("used_percent"),
                windowDurationSeconds = if (it.has("window_seconds")) it.optLong("window_seconds") else null,
                resetsAtEpochSeconds = if (it.has("resets_at")) it.optLong("resets_at") else null
            )
        }
        return CodexUsageSnapshot(json.optString("plan_type").ifBlank { null }, window("primary_window"), window("secondary_window"))
    }

    private fun read(): CodexAuthState = CodexAuthState(
        accessToken = prefs.getString(KEY_ACCESS, null),
        refreshToken = prefs.getString(KEY_REFRESH, null),
        accountId = prefs.getString(KEY_ACCOUNT, null),
        email = prefs.getString(KEY_EMAIL, null),
        expiresAtMillis = prefs.getLong(KEY_EXPIRES, 0L),
        usage = prefs.getString(KEY_USAGE, null)?.let { runCatching { Json.decodeFromString(CodexUsageSnapshot.serializer(), it) }.getOrNull() },
        usageUpdatedAtMillis = prefs.getLong(KEY_USAGE_AT, 0L)
    )

    companion object {
        /** One state for every manager: they all read and write the same preferences. */
        private val sharedState = MutableStateFlow(CodexAuthState())
        private const val PREFS = "codex_auth"
        private const val KEY_BASE_URL = "codex_auth_base_url"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_ACCOUNT = "account_id"
        private const val KEY_EMAIL = "email"
        private const val KEY_EXPIRES = "expires_at"
        private const val KEY_USAGE = "usage"
        private const val KEY_USAGE_AT = "usage_at"
        /** The local sign-in service (the stand-in in stubs/codex listens here by default). */
        const val DEFAULT_BASE_URL = "http://localhost:1455"
    }
}
