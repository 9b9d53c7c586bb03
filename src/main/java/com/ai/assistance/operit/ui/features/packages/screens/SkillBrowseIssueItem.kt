/*
 * Renders one skill issue of a lazy list as a card, working out its installing and installed flags
 * from the shared sets first.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser

@Composable
fun SkillBrowseIssueItem(
        scope: LazyItemScope,
        index: Int,
        items: List<GitHubIssue>,
        installingSkills: Set<String>,
        installedSkillRepoUrls: Set<String>,
        installedSkillNames: Set<String>,
        viewModel: SkillMarketViewModel,
        context: Context,
        onInstall: (String) -> Unit,
        onViewDetails: (GitHubIssue) -> Unit
) {
    // Throws when index is outside items.
    val issue = items[index]
    // Parse skill info (cache parsing results)
    val skillInfo = remember(issue) { SkillIssueParser.parseSkillInfo(issue) }
    val repositoryUrl = skillInfo.repositoryUrl
    // A blank repository URL never counts as installing, even if the set holds a blank entry.
    val isInstalling = repositoryUrl.isNotBlank() && installingSkills.contains(repositoryUrl)
    // Falls back to matching the issue title: an issue with no URL titled pdf-tools still shows
    // installed when that name is in installedSkillNames.
    val isInstalled = (repositoryUrl.isNotBlank() && installedSkillRepoUrls.contains(repositoryUrl)) ||
        installedSkillNames.contains(issue.title)
    // Both callbacks are rebuilt on each recomposition and passed to the card.
    val installAction = SkillInstallCallback(repositoryUrl, context, onInstall)
    val viewDetailsAction = SkillViewDetailsCallback(onViewDetails, issue)
    SkillIssueCard(
        issue = issue,
        skillInfo = skillInfo,
        viewModel = viewModel,
        onInstall = installAction,
        onViewDetails = viewDetailsAction,
        isInstalling = isInstalling,
        isInstalled = isInstalled
    )
}
