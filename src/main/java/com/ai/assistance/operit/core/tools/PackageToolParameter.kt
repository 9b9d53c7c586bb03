/*
 * Serializable record of one tool parameter: name, type string, localized description and required
 * flag.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Input without a required key decodes with required set to true.
 */
@Serializable
data class PackageToolParameter(
    val name: String,
    @Serializable(with = LocalizedTextSerializer::class)
    val description: LocalizedText,
    val type: String,
    val required: Boolean = true
)
