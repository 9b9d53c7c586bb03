/*
 * Turns each preferences snapshot into the active group id and passes it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveGroupIdCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val activeGroupId = value[CharacterGroupCardManager.ACTIVE_CHARACTER_GROUP_ID]
        // An empty or whitespace-only id, such as "  ", is emitted as null.
        downstream.emit(activeGroupId?.takeIf { it.isNotBlank() })
    }
}
