/*
 * Decodes the USER_INFO JSON in each Preferences snapshot into a GitHubUser and emits it
 * downstream, or emits null when the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

internal class UserInfoCollector(
    private val collector: FlowCollector<GitHubUser?>,
    private val json: Json
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val userInfoJson = value[GitHubAuthPreferences.USER_INFO]
        var result: GitHubUser? = null
        if (userInfoJson != null) {
            try {
                // Any decoding exception is swallowed, so corrupt JSON emits null and the flow
                // keeps running.
                result = json.decodeFromString(GitHubUser.serializer(), userInfoJson)
            } catch (e: Exception) {
                // Ignore and keep result as null
            }
        }
        collector.emit(result)
    }
}
