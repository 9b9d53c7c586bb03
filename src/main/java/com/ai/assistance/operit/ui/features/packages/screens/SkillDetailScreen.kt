/*
 * Shows one skill from the market and lets the user install it or open its repository. The issue
 * is parsed once into skill info. Install status comes from three view-model flows: repository
 * URLs being installed, installed repository URLs and installed skill names. These are folded into
 * one number, installState, which drives the animated status, the install button's label and its
 * enabled flag. Installing runs in the screen's coroutine scope, and the installed lists are
 * re-read whenever a different issue is shown and on demand from the repository section.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser
import kotlinx.coroutines.launch

/**
 * One skill of the market: its title, author, description and repository, with the install
 * button (install / installing / installed) and a link to the repository.
 */
@Composable
fun SkillDetailScreen(issue: GitHubIssue, viewModel: SkillMarketViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Parsed again only when a different issue is passed, not on each recomposition.
    val skillInfo = remember(issue) { SkillIssueParser.parseSkillInfo(issue) }
    val installing by viewModel.installingSkills.collectAsState()
    val installedUrls by viewModel.installedSkillRepoUrls.collectAsState()
    val installedNames by viewModel.installedSkillNames.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // The blank check comes first, so a skill with a blank URL never counts as installing, even if
    // the set held a blank entry.
    val isInstalling = skillInfo.repositoryUrl.isNotBlank() && skillInfo.repositoryUrl in installing
    // Installed if the URL is among the installed repository URLs, or if the issue title equals an
    // installed skill's name; the name route also works for a skill without a URL.
    val isInstalled = (skillInfo.repositoryUrl.isNotBlank() && skillInfo.repositoryUrl in installedUrls) || issue.title in installedNames
    // Installed wins over installing: a URL found in both sets gives 2, one only in the installing
    // set gives 1, and neither gives 0.
    val installState = if (isInstalled) 2 else if (isInstalling) 1 else 0

    // Keyed on the issue number, so the installed lists are re-read when the screen first shows
    // and each time another issue is shown.
    LaunchedEffect(issue.number) { viewModel.refreshInstalledSkills() }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { ComposableSingletonsSkillDetailScreenKt1() }
                Row(modifier = Modifier.weight(1f)) { ComposableSingletonsSkillDetailScreenKt12() }
            }
            Text(issue.title, style = MaterialTheme.typography.headlineSmall)
            // Falls back to the repository owner parsed from the issue when the issue has no user.
            Text("@" + (issue.user?.login ?: skillInfo.repositoryOwner), style = MaterialTheme.typography.bodySmall)
            // Animates the switch between the three install states whenever installState changes.
            AnimatedContent(targetState = installState, label = "install state") { state -> ComposableSingletonsSkillDetailScreenKt7(this, state) }
        }
        item { ComposableSingletonsSkillDetailScreenKt5(this) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // Clickable only when installState is 0, the issue's state is exactly "open" and
                // there is a URL to install from.
                Button(
                    onClick = { scope.launch { viewModel.installSkill(skillInfo.repositoryUrl) } },
                    enabled = installState == 0 && issue.state == "open" && skillInfo.repositoryUrl.isNotBlank()
                ) {
                    // The button content follows installState: 2 and 1 each pick their own
                    // content, and any other value picks the install content.
                    val content = when (installState) {
                        2 -> ComposableSingletonsSkillDetailScreenKt8
                        1 -> ComposableSingletonsSkillDetailScreenKt9
                        else -> ComposableSingletonsSkillDetailScreenKt2
                    }
                    content(this)
                }
                if (skillInfo.repositoryUrl.isNotBlank()) {
                    OutlinedButton(
                        onClick = {
                            runCatching {
                                // FLAG_ACTIVITY_NEW_TASK lets the start work when the context is
                                // not an Activity. runCatching drops any failure, such as no app
                                // able to open the URL, so the click does nothing instead of
                                // crashing.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(skillInfo.repositoryUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        }
                    ) { ComposableSingletonsSkillDetailScreenKt10(this) }
                }
            }
            // Shown only while the view model holds an error message.
            errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        item { ComposableSingletonsSkillDetailScreenKt6(this) }
        if (skillInfo.description.isNotBlank()) {
            item {
                ComposableSingletonsSkillDetailScreenKt3()
                Text(skillInfo.description)
            }
        }
        if (skillInfo.repositoryUrl.isNotBlank()) {
            item {
                ComposableSingletonsSkillDetailScreenKt4()
                Text(skillInfo.repositoryUrl, color = MaterialTheme.colorScheme.primary)
                // Re-reads the installed lists, so isInstalled and the button update without
                // leaving the screen.
                TextButton(onClick = { scope.launch { viewModel.refreshInstalledSkills() } }) { ComposableSingletonsSkillDetailScreenKt11(this) }
            }
        }
    }
}
