package com.ai.assistance.operit.api.speech

import android.content.Context
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import kotlinx.coroutines.flow.first

/**
 * Speech-to-text factory: which recognition service the selected STT profile names. The resolved
 * type is cached; [resetInstance] drops it after a profile was created, selected or edited.
 */
object SpeechServiceFactory {
    enum class SpeechServiceType { SHERPA_NCNN, OPENAI_STT, DEEPGRAM_STT }

    @Volatile private var instanceType: SpeechServiceType? = null

    /** The service type of the selected STT profile (SHERPA_NCNN, the on-device one, when unset). */
    suspend fun getServiceType(context: Context): SpeechServiceType {
        instanceType?.let { return it }
        val prefs = SpeechServiceProfilesPreferences(context)
        val id = prefs.currentSttProfileIdFlow.first()
        val profile = prefs.sttProfilesFlow.first().firstOrNull { it.id == id }
        val type = SpeechServiceType.values().firstOrNull { it.name == profile?.serviceType } ?: SpeechServiceType.SHERPA_NCNN
        instanceType = type
        return type
    }

    fun resetInstance() {
        instanceType = null
    }
}
