/*
 * Writes a full login into a mutable Preferences edit. It sets the logged-in flag, token, token
 * type, user info encoded as JSON and the current login time, and it writes the expiry and the
 * refresh token only when they are given.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.json.Json

internal suspend fun saveAuthInfoEdit(
    preferences: MutablePreferences,
    accessToken: String,
    tokenType: String,
    json: Json,
    userInfo: GitHubUser,
    expiresIn: Long?,
    refreshToken: String?
) {
    preferences[GitHubAuthPreferences.IS_LOGGED_IN] = true
    preferences[GitHubAuthPreferences.ACCESS_TOKEN] = accessToken
    preferences[GitHubAuthPreferences.TOKEN_TYPE] = tokenType
    preferences[GitHubAuthPreferences.USER_INFO] = json.encodeToString(GitHubUser.serializer(), userInfo)
    preferences[GitHubAuthPreferences.LAST_LOGIN_TIME] = System.currentTimeMillis()

    // Save expiration time if provided
    expiresIn?.let { expiresInSeconds ->
        val expiresAtMillis = System.currentTimeMillis() + (expiresInSeconds * 1000)
        // The expiry is stored as absolute epoch milliseconds, so an expiresIn of 3600 becomes now
        // plus 3600000. A null expiresIn or refreshToken leaves any older stored value in place.
        preferences[GitHubAuthPreferences.TOKEN_EXPIRES_AT] = expiresAtMillis
    }

    // Save refresh token if provided
    refreshToken?.let { token ->
        preferences[GitHubAuthPreferences.REFRESH_TOKEN] = token
    }
}
