package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/**
 * One thinking level of a model config: [key] identifies it (ModelConfigData.thinkingOptionId
 * picks one), [label] is shown, [value] goes into the request at the config's thinking path.
 */
@Serializable
data class ThinkingOption(val key: String, val label: String = "", val value: String = "")
