/*
 * Toggles only the direct video processing switch on a model config, returning a copy with that
 * single field replaced.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.ModelConfigData

/** 直接视频处理开关 */
class UpdateDirectVideoProcessingTransform(private val enableDirectVideoProcessing: Boolean) :
        (ModelConfigData) -> ModelConfigData {
    override fun invoke(config: ModelConfigData): ModelConfigData {
        return config.copy(enableDirectVideoProcessing = enableDirectVideoProcessing)
    }
}
