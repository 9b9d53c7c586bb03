/*
 * Turns an image id into an <img> tag holding a local file path, for use as a string-to-string
 * function.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import java.io.File

internal class ImageTagResolver(
    private val allowVision: Boolean,
    private val imageCache: MutableMap<String, String>,
    private val provider: MNNProvider,
    private val tempFiles: MutableList<File>
) : (String) -> String {
    override fun invoke(id: String): String {
        if (!allowVision) return ""
        val path = provider.preprocessMultimodalTextImagePathFor(imageCache, provider, tempFiles, id)
        // A null path drops the tag entirely, so nothing is inserted for that id.
        return if (path == null) "" else "<img>$path</img>"
    }
}
