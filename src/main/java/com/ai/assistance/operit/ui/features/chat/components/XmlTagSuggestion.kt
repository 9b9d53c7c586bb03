/*
 * Pairs a tag name with its description's string resource id, visible only within this file.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.annotation.StringRes

private data class XmlTagSuggestion(
    val name: String,
    @param:StringRes val descriptionRes: Int
)
