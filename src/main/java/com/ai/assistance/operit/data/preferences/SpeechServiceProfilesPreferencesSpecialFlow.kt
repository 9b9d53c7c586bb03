/*
 * Maps a Flow of Preferences to the current STT profile id by wrapping each downstream collector
 * in SpeechServiceProfilesPreferencesSpecialCollector; every snapshot yields one string, empty
 * when unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpeechServiceProfilesPreferencesSpecialFlow(
        private val flow: Flow<Preferences>
) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
                flow.collect(
                        SpeechServiceProfilesPreferencesSpecialCollector(
                                collector = collector
                        )
                )
        }
}
