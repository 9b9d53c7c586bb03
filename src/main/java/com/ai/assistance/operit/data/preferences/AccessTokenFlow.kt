/*
 * Turns a Preferences flow into a nullable access-token flow: each collection subscribes upstream
 * through AccessTokenCollector and emits one token per snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AccessTokenFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(AccessTokenCollector(collector))
    }
}
