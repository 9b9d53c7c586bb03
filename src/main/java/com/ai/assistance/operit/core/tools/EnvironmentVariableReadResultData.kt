/*
 * Holds the result of reading one environment variable as serializable tool result data, and
 * prints it as key=value or as a not-set message.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Result data for environment variable reading operations */
@Serializable
data class EnvironmentVariableReadResultData(
        val key: String,
        val value: String? = null,
        val exists: Boolean
) : com.ai.assistance.operit.core.tools.ToolResultData() {

    override fun toString(): String {
        // Only exists picks the form, so a present key with a null value prints as "PATH=", not as
        // unset.
        return if (exists) {
            "$key=${value ?: ""}"
        } else {
            "$key is not set"
        }
    }
}
