/*
 * Changes only the token fields of a mutable Preferences edit and leaves the login flag, user info
 * and login time as they are. A null expiresIn keeps the previous expiry.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateAccessTokenEdit(
    preferences: MutablePreferences,
    accessToken: String,
    tokenType: String,
    expiresIn: Long?
) {
    preferences[GitHubAuthPreferences.ACCESS_TOKEN] = accessToken
    preferences[GitHubAuthPreferences.TOKEN_TYPE] = tokenType

    expiresIn?.let { expiresInSeconds ->
        val expiresAtMillis = System.currentTimeMillis() + (expiresInSeconds * 1000)
        preferences[GitHubAuthPreferences.TOKEN_EXPIRES_AT] = expiresAtMillis
    }
}
