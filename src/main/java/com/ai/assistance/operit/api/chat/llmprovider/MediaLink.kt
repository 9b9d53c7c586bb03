/*
 * Holds one media item's type, id, base64 payload and MIME type.
 */
package com.ai.assistance.operit.api.chat.llmprovider

data class MediaLink(val type: String, val id: String, val base64Data: String, val mimeType: String)
