/*
 * When collected, this String flow collects the wrapped Preferences flow and maps each snapshot to
 * an identity through a SoftwareIdentityCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SoftwareIdentityFlow(private val unsafeTransform: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        unsafeTransform.collect(SoftwareIdentityCollector(collector))
    }
}
