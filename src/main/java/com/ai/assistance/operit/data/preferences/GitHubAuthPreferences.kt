/*
 * Keeps the GitHub login in the "github_auth_preferences" store: access token, token type,
 * optional refresh token and expiry, the user as JSON, a logged-in flag and the last login time.
 * Logins and token refreshes each write in one edit through saveAuthInfoEdit and
 * updateAccessTokenEdit. getAuthorizationHeader and isTokenExpired read one snapshot each, and
 * logout clears the whole store. One shared instance comes from getInstance.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

private val Context.gitHubAuthDataStore: DataStore<Preferences> by preferencesDataStore(name = "github_auth_preferences")

/** A GitHub account as the GitHub API returns it (only the fields the app shows). */
@Serializable
data class GitHubUser(
    val id: Long,
    val login: String,
    val name: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null
)

/** GitHub login state: token, token type, expiry, refresh token, user info, last login. */
class GitHubAuthPreferences internal constructor(context: Context) {
    private val dataStore = context.applicationContext.gitHubAuthDataStore
    // The user is stored as JSON text; ignoreUnknownKeys lets records with extra fields still
    // decode.
    private val json = Json { ignoreUnknownKeys = true }

    companion object {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val TOKEN_TYPE = stringPreferencesKey("token_type")
        val USER_INFO = stringPreferencesKey("user_info")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
        val LAST_LOGIN_TIME = longPreferencesKey("last_login_time")
        val TOKEN_EXPIRES_AT = longPreferencesKey("token_expires_at")

        @Volatile private var instance: GitHubAuthPreferences? = null

        /**
         * Double-checked locking on a volatile field; the first caller's context is the one used.
         */
        fun getInstance(context: Context): GitHubAuthPreferences =
            instance ?: synchronized(this) {
                instance ?: GitHubAuthPreferences(context).also { instance = it }
            }
    }

    val accessTokenFlow: Flow<String?> = AccessTokenFlow(dataStore.data)
    val isLoggedInFlow: Flow<Boolean> = IsLoggedInFlow(dataStore.data)
    val userInfoFlow: Flow<GitHubUser?> = UserInfoFlow(dataStore.data, json)
    val lastLoginTimeFlow: Flow<Long> = LastLoginTimeFlow(dataStore.data)

    suspend fun saveAuthInfo(
        accessToken: String,
        tokenType: String,
        userInfo: GitHubUser,
        expiresIn: Long? = null,
        refreshToken: String? = null
    ) {
        // All login fields are written inside one edit transaction.
        dataStore.edit { saveAuthInfoEdit(it, accessToken, tokenType, json, userInfo, expiresIn, refreshToken) }
    }

    suspend fun updateAccessToken(accessToken: String, tokenType: String, expiresIn: Long? = null) {
        // Only the token fields change here, while the stored user info is left as it is.
        dataStore.edit { updateAccessTokenEdit(it, accessToken, tokenType, expiresIn) }
    }

    /** "Bearer <token>" style header value, or null when logged out. */
    suspend fun getAuthorizationHeader(): String? {
        val p = dataStore.data.first()
        // Without a stored token the result is null, even when a token type is stored.
        val token = p[ACCESS_TOKEN] ?: return null
        // A missing type falls back to "token"; for example, type "Bearer" with token "abc" gives
        // "Bearer abc", and no type gives "token abc".
        return "${p[TOKEN_TYPE] ?: "token"} $token"
    }

    /** True when a known expiry time has passed. */
    suspend fun isTokenExpired(): Boolean {
        // With no expiry stored, the token is never reported as expired.
        val expiresAt = dataStore.data.first()[TOKEN_EXPIRES_AT] ?: return false
        // The stored value is an absolute time in epoch milliseconds, and the comparison uses >=,
        // so the token counts as expired at exactly that instant.
        return System.currentTimeMillis() >= expiresAt
    }

    suspend fun logout() {
        // clear removes every key in this store, including user info and last login time, not just
        // the tokens.
        dataStore.edit { it.clear() }
    }
}
