/*
 * Serializable pairing of a style string with four boolean flags; both glass flags use snake_case
 * keys.
 */
package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WebInputTheme(
    val style: String,
    val transparent: Boolean,
    val floating: Boolean,
    @SerialName("liquid_glass") val liquidGlass: Boolean,
    @SerialName("water_glass") val waterGlass: Boolean
)
