/*
 * Holds a preset tag's name, description, prompt and category in both Chinese and English, and
 * picks one language from the device configuration. Each getter reads the language of the first
 * configured locale. It returns the Chinese field for "zh" or "zho" and the English field for
 * anything else, so "fr" or "ja" fall back to English. The tag type and icon are shared by both
 * languages.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.ui.graphics.vector.ImageVector
import com.ai.assistance.operit.data.model.TagType

data class PresetTagBilingual(
    val nameZh: String,
    val nameEn: String,
    val descriptionZh: String,
    val descriptionEn: String,
    val promptContentZh: String,
    val promptContentEn: String,
    val tagType: TagType,
    val categoryZh: String,
    val categoryEn: String,
    val icon: ImageVector
) {
    /**
     * Only locales[0] is checked, so a user whose primary locale is English and who lists Chinese
     * second still gets English.
     */
    fun getLocalizedName(context: Context): String {
        return if (context.resources.configuration.locales[0].language == "zh" ||
            context.resources.configuration.locales[0].language == "zho"
        ) nameZh else nameEn
    }

    fun getLocalizedDescription(context: Context): String {
        return if (context.resources.configuration.locales[0].language == "zh" ||
            context.resources.configuration.locales[0].language == "zho"
        ) descriptionZh else descriptionEn
    }

    fun getLocalizedPromptContent(context: Context): String {
        return if (context.resources.configuration.locales[0].language == "zh" ||
            context.resources.configuration.locales[0].language == "zho"
        ) promptContentZh else promptContentEn
    }

    fun getLocalizedCategory(context: Context): String {
        return if (context.resources.configuration.locales[0].language == "zh" ||
            context.resources.configuration.locales[0].language == "zho"
        ) categoryZh else categoryEn
    }
}
