/*
 * Builds the complete "@" option list on the IO dispatcher: every available tool package (the
 * empty query filters nothing), then the enabled skills.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import android.content.Context
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.skill.SkillRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Everything "@" can name besides files: the available tool packages, then the enabled skills. */
suspend fun buildMentionPackageOptions(
    context: Context,
    packageManager: PackageManager,
    skillRepository: SkillRepository
): List<MentionPackageSuggestion> = withContext(Dispatchers.IO) {
    // If loading packages fails, there are no packages, but the list is still built.
    val packages = runCatching { loadMentionPackageSuggestions(packageManager, "") }.getOrDefault(emptyList())
    // Each skill uses its id as name and title, with kind "skill" and 0 tools, ordered by
    // lowercased name.
    val skills = skillRepository.getEnabledSkills()
        .map { MentionPackageSuggestion(it.id, it.id, it.description, "skill", 0) }
        .sortedBy { it.name.lowercase() }
    // Packages keep their own order and come before all skills.
    packages + skills
}
