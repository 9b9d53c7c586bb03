package com.ai.assistance.operit.api.chat.llmprovider

/**
 * Represents a link to an image together with its encoded data.
 */
data class ImageLink(
    /** Type of image reference */
    val type: String,
    
    /** Identifier for the image */
    val id: String,
    
    /** Base64 encoded image data */
    val base64Data: String,
    
    /** MIME type of the image */
    val mimeType: String
)
