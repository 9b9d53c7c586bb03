/*
 * Turns an emoji into its Uri by delegating to the view model, packaged as a reusable emoji-to-Uri
 * function.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri

import com.ai.assistance.operit.data.model.CustomEmoji
import com.ai.assistance.operit.ui.features.settings.viewmodels.CustomEmojiViewModel

/**
 * 获取表情URI
 */
class EmojiUriProvider(private val viewModel: CustomEmojiViewModel) : (CustomEmoji) -> Uri {
    override fun invoke(it: CustomEmoji): Uri = viewModel.getEmojiUri(it)
}
