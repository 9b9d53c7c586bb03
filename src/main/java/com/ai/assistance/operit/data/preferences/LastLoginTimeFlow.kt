/*
 * Turns a Preferences flow into a last-login-time flow: each collection subscribes upstream
 * through LastLoginTimeCollector and emits one Long per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastLoginTimeFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastLoginTimeCollector(collector))
    }
}
