/*
 * Loads the repository owner's avatar through the view model for a parsed skill.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser

// Fetch avatar
suspend fun fetchSkillIssueAvatar(skillInfo: SkillIssueParser.ParsedSkillInfo, viewModel: SkillMarketViewModel) {
    // With no parsed owner there is nothing to fetch, so it returns early.
    if (skillInfo.repositoryOwner.isBlank()) return
    viewModel.fetchUserAvatar(skillInfo.repositoryOwner)
}
