/*
 * Turns a stream of stored preference snapshots into a stream of voice auto-attach item lists by
 * decoding the JSON string kept under one key, using the json instance held by the given
 * WakeWordPreferences. Each upstream snapshot produces exactly one emitted list, in upstream
 * order.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap12(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val preferences: WakeWordPreferences
) : kotlinx.coroutines.flow.Flow<List<WakeWordPreferences.VoiceAutoAttachItem>> {
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<List<WakeWordPreferences.VoiceAutoAttachItem>>
    ) {
        upstream.collect {
            val raw = it[WakeWordPreferences.KEY_VOICE_AUTO_ATTACH_ITEMS_JSON]
            val value =
                if (raw.isNullOrBlank()) {
                    emptyList<WakeWordPreferences.VoiceAutoAttachItem>()
                } else {
                    runCatching {
                                preferences.json.decodeFromString(
                                    kotlinx.serialization.builtins.ListSerializer(
                                        WakeWordPreferences.VoiceAutoAttachItem.serializer()
                                    ),
                                    raw
                                )
                            }
                            .getOrDefault(emptyList())
                }
            collector.emit(value)
        }
    }
}
