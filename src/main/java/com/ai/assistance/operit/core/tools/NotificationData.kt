/*
 * Serializable tool result that holds captured notifications with a timestamp and renders them as
 * a numbered plain-text listing.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Data class for capturing device notifications
 */
@Serializable
data class NotificationData(
    val notifications: List<Notification>,
    val timestamp: Long
) : ToolResultData() {
    /**
     * Each entry's own timestamp is serialized but never appears in the text output.
     */
    @Serializable
    data class Notification(
        val packageName: String,
        val text: String,
        val timestamp: Long
    )
    
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("Device Notifications (${notifications.size} total):\n")
        
        notifications.forEachIndexed { index, notification ->
            builder.append("${index + 1}. Package: ${notification.packageName}\n")
            builder.append("   Content: ${notification.text}\n\n")
        }
        
        /**
         * An empty list still gets the header showing 0 total, followed by this line.
         */
        if (notifications.isEmpty()) {
            builder.append("No notifications\n")
        }
        
        return builder.toString()
    }
}
