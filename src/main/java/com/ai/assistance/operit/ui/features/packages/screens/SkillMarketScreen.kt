/*
 * Shows the skill market: a searchable list of skill issues, each on a card with its owner's
 * avatar and an install button, plus links to the user's own skills and to sign-in. The screen
 * loads the skills once on entry and filters them through the view model by the current query. It
 * passes the installing and installed sets down so each list item can work out its state.
 * SkillInstallCallback and SkillViewDetailsCallback bind a URL or an issue into a no-argument
 * click handler. Installs are launched in the screen's coroutine scope.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel.SkillMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser
import kotlinx.coroutines.launch

/** Install action of a skill card: installs from the skill's repository, or says it has none. */
internal class SkillInstallCallback(
    private val url: String,
    private val context: Context,
    private val onInstall: (String) -> Unit
) : () -> Unit {
    /**
     * Checks the URL at click time. A blank URL only shows a short toast, so onInstall is never
     * called with a blank URL.
     */
    override fun invoke() {
        if (url.isBlank()) {
            Toast.makeText(context, context.getString(R.string.skill_no_repository), Toast.LENGTH_SHORT).show()
        } else {
            onInstall(url)
        }
    }
}

/**
 * Binds an issue to the details callback so it can be passed wherever a no-argument click handler
 * is expected.
 */
internal class SkillViewDetailsCallback(
    private val onViewDetails: (GitHubIssue) -> Unit,
    private val issue: GitHubIssue
) : () -> Unit {
    override fun invoke() = onViewDetails(issue)
}

/** Header card of the list: what is searched for, or the market's title. */
@Composable
fun SkillBrowseCardContent(searchQuery: String) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(stringResource(R.string.screen_title_skill_market), style = MaterialTheme.typography.titleMedium)
        // The subtitle appears only when the query has non-whitespace text.
        if (searchQuery.isNotBlank()) {
            Text(stringResource(R.string.skill_search_results_for, searchQuery), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** One skill of the market: title, repository owner's avatar, description and the install button. */
@Composable
fun SkillIssueCard(
    issue: GitHubIssue,
    skillInfo: SkillIssueParser.ParsedSkillInfo,
    viewModel: SkillMarketViewModel,
    onInstall: () -> Unit,
    onViewDetails: () -> Unit,
    isInstalling: Boolean,
    isInstalled: Boolean
) {
    // Map from repository owner to avatar URL, shared by all cards. A card shows its avatar once
    // its owner has an entry in the map.
    val avatars by viewModel.userAvatarUrls.collectAsState()
    // Keyed on the owner, so fetchSkillIssueAvatar runs when the card first composes and again
    // only if the owner changes.
    LaunchedEffect(skillInfo.repositoryOwner) { fetchSkillIssueAvatar(skillInfo, viewModel) }
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onViewDetails)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Nothing is drawn while the owner has no avatar URL in the map.
            avatars[skillInfo.repositoryOwner]?.let { url ->
                AsyncImage(model = url, contentDescription = skillInfo.repositoryOwner, modifier = Modifier.size(32.dp))
            }
            Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                // The title is cut to one line and the description below it to two, each ending in
                // an ellipsis when cut.
                Text(issue.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (skillInfo.description.isNotBlank()) {
                    Text(skillInfo.description, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                // The install and installing flags and the click come from the caller; the card
                // only lays them out.
                SkillIssueInstallButton(
                    circleSize = 36.dp,
                    issue = issue,
                    isInstalled = isInstalled,
                    isInstalling = isInstalling,
                    onInstall = onInstall,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
    }
}

/**
 * The skill market: search the market's skills, install one, open its details, and go to the
 * signed-in user's own skills.
 */
@Composable
fun SkillMarketScreen(
    viewModel: SkillMarketViewModel,
    loginViewModel: MCPMarketViewModel,
    onBack: () -> Unit,
    onViewDetails: (GitHubIssue) -> Unit,
    onManage: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val issues by viewModel.skillIssues.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val installing by viewModel.installingSkills.collectAsState()
    val installedUrls by viewModel.installedSkillRepoUrls.collectAsState()
    val installedNames by viewModel.installedSkillNames.collectAsState()
    val showLoginDialog = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the full list and the current query.
    val shown = viewModel.filteredSkills(issues, query)
    // Launched in the screen's remembered scope, so the coroutine is cancelled if the screen
    // leaves composition while an install is still running.
    val onInstall: (String) -> Unit = { url -> scope.launch { viewModel.installSkill(url) } }

    // Keyed on Unit, so the skills are loaded once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadSkills() }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.market_back)) }
            MarketAccountButton(loginViewModel, showLoginDialog)
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onManage) { Text(stringResource(R.string.skill_my_skills)) }
            }
        }
        // The field shows the view model's query and sends each edit to setSearchQuery, so the
        // displayed text is whatever the view model keeps.
        OutlinedTextField(
            value = query,
            onValueChange = { viewModel.setSearchQuery(it) },
            label = { Text(stringResource(R.string.market_search_hint)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        if (isLoading) CircularProgressIndicator(modifier = Modifier.padding(8.dp))
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
            item { SkillBrowseSearchItem(this, query) }
            // The empty message waits until loading has finished, so it does not appear while
            // results are still on the way.
            if (!isLoading && shown.isEmpty()) {
                item { Text(stringResource(R.string.no_matching_skills_found), modifier = Modifier.padding(8.dp)) }
            }
            // Keyed by issue number so items keep their identity when the filtered list changes;
            // numbers must be unique, or the lazy list fails.
            items(count = shown.size, key = { shown[it].number }) { index ->
                SkillBrowseIssueItem(this, index, shown, installing, installedUrls, installedNames, viewModel, context, onInstall, onViewDetails)
            }
        }
    }

    // The sign-in dialog opened by the account button is composed outside the column, over the
    // whole screen.
    if (showLoginDialog.value) {
        MarketLoginDialog(loginViewModel, showLoginDialog)
    }
}
