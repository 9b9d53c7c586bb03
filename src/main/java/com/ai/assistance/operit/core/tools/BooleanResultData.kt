/*
 * Serializable tool result wrapping a single boolean outcome of an operation.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Boolean result of an operation.
 */
@Serializable
data class BooleanResultData(
    val value: Boolean
) : ToolResultData() {
    /**
     * The text is just "true" or "false", with no label.
     */
    override fun toString(): String = value.toString()
}
