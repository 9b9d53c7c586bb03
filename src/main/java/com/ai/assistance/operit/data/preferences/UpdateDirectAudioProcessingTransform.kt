/*
 * Toggles only the direct audio processing switch on a model config, returning a copy with that
 * single field replaced.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** 直接音频处理开关 */
class UpdateDirectAudioProcessingTransform(private val enableDirectAudioProcessing: Boolean) :
        (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(enableDirectAudioProcessing = enableDirectAudioProcessing)
    }
}
