/*
 * Checks that the AI service can take an image input by sending a bundled test image with an
 * analysis prompt. The reply is thrown away, so the only result is whether the call throws. The
 * asset is first copied to cache and then registered in the image pool. The pool id is embedded in
 * the prompt, and both the pool entry and the cache file are removed afterwards.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.AIService
import com.ai.assistance.operit.api.chat.llmprovider.MediaLinkBuilder
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.util.AssetCopyUtils
import com.ai.assistance.operit.util.ImagePoolManager
import kotlinx.coroutines.CoroutineScope

class ImageInputTest(
    private val context: Context,
    private val service: AIService,
    private val parameters: List<ModelParameter<*>>,
    private val launchScope: CoroutineScope
) {

    suspend operator fun invoke() {
        val testAssetPath = "test/1.jpg"
        val cacheFile = AssetCopyUtils.copyAssetToCache(context, testAssetPath)
        val imageId = ImagePoolManager.addImage(cacheFile.absolutePath)
        // addImage reports failure by returning the "error" sentinel instead of throwing.
        if (imageId == "error") {
            throw IllegalStateException("Failed to create test image")
        }
        try {
            val prompt = MediaLinkBuilder.image(context, imageId) + "\n" +
                context.getString(R.string.conversation_analyze_image_prompt)
            // The request is non-streaming and collected with an empty body, so it returns only
            // once the response finishes; service errors reach the caller.
            service.sendMessage(
                context = context,
                message = prompt,
                chatHistory = emptyList(),
                modelParameters = parameters,
                stream = false
            ).collect { }
        } finally {
            // Cleanup runs on success and on failure, and runCatching keeps a delete error from
            // replacing the original exception.
            ImagePoolManager.removeImage(imageId)
            runCatching { cacheFile.delete() }
        }
    }
}
