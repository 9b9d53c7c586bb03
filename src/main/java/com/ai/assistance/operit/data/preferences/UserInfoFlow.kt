/*
 * Turns a Preferences flow into a nullable GitHubUser flow: each collection subscribes upstream
 * through UserInfoCollector, which decodes with the Json instance passed in here.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

internal class UserInfoFlow(
    private val upstream: Flow<Preferences>,
    private val json: Json
) : Flow<GitHubUser?> {
    override suspend fun collect(collector: FlowCollector<GitHubUser?>) {
        upstream.collect(UserInfoCollector(collector, json))
    }
}
