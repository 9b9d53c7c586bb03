/*
 * Reads the ACCESS_TOKEN value out of each Preferences snapshot from upstream and passes it on, or
 * null when the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AccessTokenCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[GitHubAuthPreferences.ACCESS_TOKEN])
    }
}
