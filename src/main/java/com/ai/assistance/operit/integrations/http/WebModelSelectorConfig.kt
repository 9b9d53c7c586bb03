/*
 * Serializable model selector entry using snake_case JSON keys model_name and
 * selected_model_index, while models, selected and the index are optional and default to empty,
 * false and null.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WebModelSelectorConfig(
    val id: String,
    val name: String,
    @SerialName("model_name")
    val modelName: String,
    val models: List<String> = emptyList(),
    val selected: Boolean = false,
    @SerialName("selected_model_index")
    val selectedModelIndex: Int? = null
)
