package com.ai.assistance.operit.api.chat.llmprovider

import android.content.Context

/**
 * Inline media references for prompts: `<link type="image" id="..."></link>` stands for a file
 * in [com.ai.assistance.operit.util.ImagePoolManager]; providers that take media resolve the tag.
 */
object MediaLinkBuilder {
    val LINK_PATTERN = Regex("<link type=\"(image|audio|video)\" id=\"([^\"]+)\"\\s*>\\s*</link>")

    @Suppress("UNUSED_PARAMETER")
    fun image(context: Context, imageId: String): String = link("image", imageId)

    fun link(type: String, id: String): String = "<link type=\"$type\" id=\"$id\"></link>"
}
