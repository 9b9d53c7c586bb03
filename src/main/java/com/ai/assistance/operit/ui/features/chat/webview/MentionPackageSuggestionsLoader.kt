/*
 * Builds the mention package options from the package manager and the skill repository, as a
 * suspend callable.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import android.content.Context
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.skill.SkillRepository

internal class MentionPackageSuggestionsLoader(
    private val context: Context,
    private val packageManager: PackageManager,
    private val skillRepository: SkillRepository
) {
    /**
     * Passes applicationContext, so the build does not hold the caller's own context.
     */
    suspend operator fun invoke(): List<MentionPackageSuggestion> =
        buildMentionPackageOptions(
            context = context.applicationContext,
            packageManager = packageManager,
            skillRepository = skillRepository
        )
}
