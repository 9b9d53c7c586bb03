/*
 * Builds the MCP market list and the page for one market plugin (a GitHub issue) in Compose,
 * reading every piece of shared data from MCPMarketViewModel flows through collectAsState.
 * MCPPluginDetailScreen parses the issue once with MCPPluginParser, loads comments and then
 * reactions in an effect keyed on the issue number, and hands the parsed info, its scope and the
 * collected State objects to MCPPluginDetailLazyContent. Install state comes from two sources: the
 * view model's per-issue installing set and messages, and the repository's installed plugin ids.
 * The comment dialog keeps its draft, posting flag and last error in remembered state local to its
 * item.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.GitHubComment
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.data.preferences.GitHubUser
import com.ai.assistance.operit.data.mcp.MCPRepository
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.MCPPluginParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Items of the plugin page (MCPPluginDetailLazyContent), each passing on to its content piece.

@Composable
internal fun LazyItemScope.pluginHeader(issue: GitHubIssue, pluginInfo: MCPPluginParser.ParsedPluginInfo, viewModel: MCPMarketViewModel) =
    with(PluginHeaderContent(issue, pluginInfo, viewModel)) { this@pluginHeader.invoke() }

/**
 * Builds PluginActionsContent and runs it in this item scope; the coroutine scope is passed in by
 * the caller and not created here.
 */
@Composable
internal fun LazyItemScope.pluginActions(
    pluginInfo: MCPPluginParser.ParsedPluginInfo,
    issue: GitHubIssue,
    context: Context,
    viewModel: MCPMarketViewModel,
    scope: CoroutineScope
) = with(PluginActionsContent(pluginInfo, issue, context, viewModel, scope)) { this@pluginActions.invoke() }

/**
 * Unlike the other item functions, this needs only the parsed info, not the issue or the view
 * model.
 */
@Composable
internal fun LazyItemScope.pluginDescription(pluginInfo: MCPPluginParser.ParsedPluginInfo) =
    with(PluginDescriptionContent(pluginInfo)) { this@pluginDescription.invoke() }

@Composable
internal fun LazyItemScope.pluginDetails(issue: GitHubIssue, pluginInfo: MCPPluginParser.ParsedPluginInfo, viewModel: MCPMarketViewModel) =
    with(PluginMetadataContent(issue, pluginInfo, viewModel)) { this@pluginDetails.invoke() }

/** Reactions and the button that opens the comment dialog (signed-in users only). */
@Composable
internal fun LazyItemScope.pluginCommentSection(issue: GitHubIssue, viewModel: MCPMarketViewModel, currentUser: State<GitHubUser?>) {
    // This scope is cancelled when the item leaves composition, so a post still in flight is
    // cancelled when the item is disposed.
    val scope = rememberCoroutineScope()
    // These are plain remember, not rememberSaveable, so dialog visibility, the draft and the
    // error are lost on a configuration change or when the lazy item is disposed.
    val showCommentDialog = remember { mutableStateOf(false) }
    val commentText = remember { mutableStateOf("") }
    val isPosting = remember { mutableStateOf(false) }
    // Message of the last failed submit; while it is non-null it is shown in red under the text
    // field.
    val failure = remember { mutableStateOf<String?>(null) }
    // Reactions render for everyone; the user state is passed down so the reaction button can
    // check whether someone is signed in.
    with(PluginReactionsContent(issue, viewModel, currentUser)) { this@pluginCommentSection.invoke() }
    // Reading currentUser.value here recomposes this item on sign-in or sign-out, so the button
    // appears or disappears with it.
    if (currentUser.value != null) {
        OutlinedButton(onClick = ShowCommentDialogAction(showCommentDialog)) { Text(stringResource(R.string.mcp_plugin_post_comment)) }
    }
    // Dismissing and Cancel only clear the flag, so the typed text is still there when the dialog
    // is opened again.
    if (showCommentDialog.value) {
        AlertDialog(
            onDismissRequest = { showCommentDialog.value = false },
            title = { Text(stringResource(R.string.mcp_plugin_post_comment) + " · #" + issue.number) },
            text = {
                Column {
                    // Positional arguments are the value and onValueChange, so every keystroke
                    // writes straight into commentText.
                    OutlinedTextField(commentText.value, { commentText.value = it }, minLines = 3, modifier = Modifier.fillMaxWidth())
                    failure.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(
                    enabled = !isPosting.value && commentText.value.isNotBlank(),
                    onClick = {
                        scope.launch {
                            // Set before the suspend call so the confirm button disables at once
                            // and a second tap cannot start a second post.
                            isPosting.value = true
                            // submitComment receives the text and dialog-flag states themselves;
                            // any Throwable it raises is caught and only its message is recorded,
                            // so the dialog stays open on failure.
                            runCatching { submitComment(viewModel, issue, commentText, showCommentDialog) }
                                .onFailure { failure.value = it.message }
                            // Runs after both success and failure, because runCatching does not
                            // rethrow.
                            isPosting.value = false
                        }
                    }
                ) { with(CommentInputDialogButtonContent(isPosting.value)) { this@Button.invoke() } }
            },
            dismissButton = { TextButton(onClick = { showCommentDialog.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

/**
 * coroutineScope returns only after every child coroutine started inside it has finished, so in
 * MCPPluginDetailScreen the reaction load begins after this.
 */
suspend fun loadComments(viewModel: MCPMarketViewModel, issue: GitHubIssue) = coroutineScope {
    with(LoadIssueCommentsAction(viewModel, issue)) { invoke() }
}

@Composable
fun PluginHeader(issue: GitHubIssue, info: MCPPluginParser.ParsedPluginInfo, viewModel: MCPMarketViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(issue.title, style = MaterialTheme.typography.headlineSmall)
        // Falls back to the parsed repositoryOwner when the issue carries no user.
        Text("@" + (issue.user?.login ?: info.repositoryOwner), style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = MaterialTheme.shapes.small) {
                PluginManageCardLambda1112(issue).invoke()
            }
            // One chip per label in list order; an empty label list adds nothing after the first
            // chip.
            issue.labels.forEach { label ->
                Surface(color = MaterialTheme.colorScheme.surfaceVariant, shape = MaterialTheme.shapes.small) {
                    PluginManageCardLambda11211(label).invoke()
                }
            }
        }
    }
}

/** Install button of the plugin (installing / installed) and the last install's message. */
@Composable
fun PluginActions(onInstall: () -> Unit, pluginInfo: MCPPluginParser.ParsedPluginInfo, issue: GitHubIssue, context: Context, viewModel: MCPMarketViewModel) {
    val installing by viewModel.installingIssues.collectAsState()
    val messages by viewModel.installMessages.collectAsState()
    // remember caches the flow object so collectAsState does not resubscribe on every
    // recomposition.
    val installedIds by remember { MCPRepository.getInstance(context).installedPluginIds }.collectAsState()
    // Installed is decided by the plugin id from the parsed info, while installing and messages
    // are keyed by issue number.
    val isInstalled = MCPPluginParser.pluginId(pluginInfo) in installedIds
    val isInstalling = issue.number in installing
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Disabled while this issue is installing or when its state is anything other than exactly
        // "open"; an installed plugin keeps the button enabled and only its label changes.
        Button(onClick = onInstall, enabled = !isInstalling && issue.state == "open") {
            if (isInstalling) CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
            Text(stringResource(if (isInstalled) R.string.installed else R.string.install))
        }
        // Only an issue that has an install message shows text here.
        messages[issue.number]?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
fun PluginDescription(description: String) {
    Text(description, style = MaterialTheme.typography.bodyMedium)
}

@Composable
fun PluginMetadata(issue: GitHubIssue, info: MCPPluginParser.ParsedPluginInfo, viewModel: MCPMarketViewModel) {
    Column {
        // Each optional field gets a line only when it is non-blank.
        if (info.repositoryUrl.isNotBlank()) Text(stringResource(R.string.repo_link) + ": " + info.repositoryUrl, style = MaterialTheme.typography.bodySmall)
        if (info.endpoint.isNotBlank()) Text("Endpoint: " + info.endpoint, style = MaterialTheme.typography.bodySmall)
        if (info.version.isNotBlank()) Text(stringResource(R.string.market_version_label, info.version), style = MaterialTheme.typography.bodySmall)
        if (info.category.isNotBlank()) Text(info.category, style = MaterialTheme.typography.bodySmall)
        // Shows the raw timestamp string, using created_at when updated_at is blank.
        Text(issue.updated_at.ifBlank { issue.created_at }, style = MaterialTheme.typography.bodySmall)
    }
}

/** The issue's "+1" count; a signed-in user can add one. */
@Composable
fun PluginReactions(issue: GitHubIssue, viewModel: MCPMarketViewModel, user: GitHubUser?) {
    val scope = rememberCoroutineScope()
    val reactions by viewModel.issueReactions.collectAsState()
    // Counts only "+1" reactions of this issue; a missing entry counts 0, and a list [+1, heart,
    // +1] gives 2.
    val likes = reactions[issue.number].orEmpty().count { it.content == "+1" }
    // Disabled with no signed-in user; the launch does not check the result of addReaction.
    TextButton(enabled = user != null, onClick = { scope.launch { viewModel.addReaction(issue.number, "+1") } }) {
        Text(stringResource(R.string.market_like_count, likes))
    }
}

@Composable
fun CommentsHeader(commentCount: Int, isLoading: Boolean, onRefresh: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight pushes the spinner and refresh button to the row's end.
        Text(stringResource(R.string.comments_with_count, commentCount), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        if (isLoading) CircularProgressIndicator(strokeWidth = 2.dp)
        // Refresh stays clickable while a load is running.
        TextButton(onClick = onRefresh) { Text(stringResource(R.string.refresh)) }
    }
}

@Composable
fun CommentCard(comment: GitHubComment) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(8.dp)) {
            // A comment with no user shows a bare "@".
            Text("@" + (comment.user?.login ?: ""), style = MaterialTheme.typography.bodySmall)
            Text(comment.body)
        }
    }
}

/** One MCP plugin of the market (a market issue): its page with install, reactions and comments. */
@Composable
fun MCPPluginDetailScreen(issue: GitHubIssue, viewModel: MCPMarketViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Parsed once per issue value and re-parsed only when the issue changes.
    val pluginInfo = remember(issue) { MCPPluginParser.parsePluginInfo(issue) }
    val currentUser = viewModel.currentUser.collectAsState()
    val comments = viewModel.issueComments.collectAsState()
    val isLoadingComments = viewModel.isLoadingComments.collectAsState()
    // Keyed on the issue number, so this reruns when a different issue is opened and not on
    // recomposition.
    LaunchedEffect(issue.number) {
        loadComments(viewModel, issue)
        viewModel.loadIssueReactions(issue.number)
    }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.market_back)) }
        // The State objects, not their values, are passed in, so reads happen inside the items
        // that use them.
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize(),
            content = MCPPluginDetailLazyContent(pluginInfo, issue, viewModel, context, scope, currentUser, comments, isLoadingComments)
        )
    }
}

/** The MCP plugins of the market (its issues), each opening its page; with the GitHub sign-in. */
@Composable
fun MCPMarketScreen(viewModel: MCPMarketViewModel, onBack: () -> Unit, onOpenPlugin: (GitHubIssue) -> Unit) {
    val issues by viewModel.pluginIssues.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val showLoginDialog = remember { mutableStateOf(false) }
    // The Unit key makes the issue list load once each time this screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadPluginIssues() }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.market_back)) }
            Text(stringResource(R.string.mcp_market_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            MarketAccountButton(viewModel, showLoginDialog)
        }
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // There is no loading flag, so the empty text also shows while the first load runs.
        if (issues.isEmpty()) Text(stringResource(R.string.market_empty), modifier = Modifier.padding(8.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
            // Keying by issue number keeps each item's remembered parse tied to its issue when the
            // list changes.
            items(issues, key = { it.number }) { issue ->
                val info = remember(issue) { MCPPluginParser.parsePluginInfo(issue) }
                Card(modifier = Modifier.fillMaxWidth().clickable { onOpenPlugin(issue) }) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(issue.title, style = MaterialTheme.typography.titleSmall)
                        // The description is capped at two lines and is left out when blank.
                        if (info.description.isNotBlank()) Text(info.description, maxLines = 2, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
    // Drawn after the Column, so the login dialog overlays the screen; MarketAccountButton
    // receives the same flag state.
    if (showLoginDialog.value) MarketLoginDialog(viewModel, showLoginDialog)
}
