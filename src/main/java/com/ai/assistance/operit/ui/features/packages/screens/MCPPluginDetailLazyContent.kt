/*
 * Builds the rows of a plugin detail list: invoking the class on a LazyListScope appends, in
 * order, a header, actions, an optional description, details, a comment-entry section, a comments
 * header and then the comment cards. Comment lists and loading flags come from shared State
 * objects keyed by the issue number.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.ai.assistance.operit.data.api.GitHubComment
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.data.preferences.GitHubUser
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.utils.MCPPluginParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All three State parameters are only read here, so whoever owns them decides when comments and
 * loading flags change.
 */
class MCPPluginDetailLazyContent(
    private val pluginInfo: MCPPluginParser.ParsedPluginInfo,
    private val issue: GitHubIssue,
    private val viewModel: MCPMarketViewModel,
    private val context: Context,
    private val scope: CoroutineScope,
    private val currentUser: State<GitHubUser?>,
    private val comments: State<Map<Int, List<GitHubComment>>>,
    private val isLoadingComments: State<Set<Int>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            pluginHeader(
                issue = issue,
                pluginInfo = pluginInfo,
                viewModel = viewModel
            )
        }

        lazyColumn.item {
            pluginActions(
                pluginInfo = pluginInfo,
                issue = issue,
                context = context,
                viewModel = viewModel,
                scope = scope
            )
        }

        // A description made only of whitespace counts as blank and adds no row.
        if (pluginInfo.description.isNotBlank()) {
            lazyColumn.item { pluginDescription(pluginInfo = pluginInfo) }
        }

        lazyColumn.item {
            pluginDetails(
                issue = issue,
                pluginInfo = pluginInfo,
                viewModel = viewModel
            )
        }

        lazyColumn.item {
            pluginCommentSection(
                issue = issue,
                viewModel = viewModel,
                currentUser = currentUser
            )
        }

        lazyColumn.item { }

        lazyColumn.item {
            // This read is inside the item content, so the count and loading flag follow the
            // current State values, and a missing map entry shows 0. Refresh launches loadComments
            // in the supplied scope.
            val issueComments = comments.value[issue.number]
            CommentsHeader(
                commentCount = issueComments?.size ?: 0,
                isLoading = isLoadingComments.value.contains(issue.number),
                onRefresh = {
                    scope.launch { loadComments(viewModel = viewModel, issue = issue) }
                }
            )
        }

        // A missing entry becomes an empty list. With no comments and not loading, one empty item
        // is added. With an empty list while loading, items(count = 0) adds no rows. Three
        // comments give three CommentCard rows.
        val issueComments = comments.value[issue.number].orEmpty()
        if (issueComments.isEmpty() && !isLoadingComments.value.contains(issue.number)) {
            lazyColumn.item { }
        } else {
            lazyColumn.items(
                count = issueComments.size,
                itemContent = { index ->
                    CommentCard(comment = issueComments[index])
                }
            )
        }
    }
}
