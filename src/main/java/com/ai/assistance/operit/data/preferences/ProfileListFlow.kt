/*
 * Turns a preferences flow into a flow of profile name lists by giving each collector a fresh
 * ProfileListCollector, which decodes every snapshot.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class ProfileListFlow(private val source: kotlinx.coroutines.flow.Flow<Preferences>) : kotlinx.coroutines.flow.Flow<List<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<String>>) {
        source.collect(
            ProfileListCollector(collector)
        )
    }
}
