/*
 * Reads the LAST_LOGIN_TIME value out of each Preferences snapshot and passes it on, or 0L when no
 * login time is stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastLoginTimeCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[GitHubAuthPreferences.LAST_LOGIN_TIME] ?: 0L)
    }
}
