/*
 * Holds a serializable validity flag plus an optional error message.
 */
package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ToolValidationResult(
        val valid: Boolean,
        val errorMessage: String = ""
)
