/*
 * Reads the IS_LOGGED_IN flag out of each Preferences snapshot and passes it on, or false when the
 * key has never been written.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class IsLoggedInCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[GitHubAuthPreferences.IS_LOGGED_IN] ?: false)
    }
}
