/*
 * Holds one serializable device location result as a ToolResultData subtype and renders it as
 * labeled multi-line text. The address, city, province and country fields default to empty and are
 * printed only when set.
 */
package com.ai.assistance.operit.core.tools

import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Location data for device location
 */
@Serializable
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val provider: String,
    val timestamp: Long,
    val rawData: String,
    val address: String = "",
    val city: String = "",
    val province: String = "",
    val country: String = ""
) : ToolResultData() {
    /**
     * Writes one labeled line per field; rawData is never printed.
     */
    override fun toString(): String {
        return buildString {
            appendLine("Device Location Information:")
            appendLine("Longitude: $longitude")
            appendLine("Latitude: $latitude")
            appendLine("Accuracy: $accuracy meters")
            appendLine("Provider: $provider")
            // Reads timestamp as epoch milliseconds and formats it in the default time zone and
            // locale.
            appendLine("Timestamp: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp))}")
            if (address.isNotEmpty()) appendLine("Address: $address")
            if (city.isNotEmpty()) appendLine("City: $city")
            if (province.isNotEmpty()) appendLine("Province/State: $province")
            if (country.isNotEmpty()) appendLine("Country: $country")
        }
    }
}
