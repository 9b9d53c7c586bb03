/*
 * Hosts the market as one composable that switches between the browse, detail, publish, manage and
 * author pages by replacing a single MarketPage state. Each page receives callbacks that set the
 * next page. Returning to browse from detail, manage or publish also calls refresh on the browse
 * view model. The view models are created once with remember and live as long as
 * UnifiedMarketScreen stays composed, so every page switch reuses them. The browse page also
 * carries the GitHub account button and dialog, both driven by the login view model's current
 * user.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.RepoMarketPublishViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketBrowseScope
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketBrowseViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketDetailViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketAuthorViewModel
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketManageViewModel
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.ArtifactMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel

/** The market type of an entry, or null for a type this app does not know. */
internal fun MarketV2Entry.marketStatsType(): MarketStatsType? = MarketStatsType.fromWireValue(type)

/**
 * Navigation state, with one value per page holding what that page needs. Publish with a null
 * entry publishes a new entry, and with an entry it publishes a new version. canEditEntry is the
 * owner flag from the caller, or true for a new entry.
 */
private sealed class MarketPage {
    object Browse : MarketPage()
    data class Detail(val entry: MarketV2Entry) : MarketPage()
    data class Publish(val type: MarketStatsType, val entry: MarketV2Entry?, val canEditEntry: Boolean) : MarketPage()
    object Manage : MarketPage()
    // The author page is addressed by login alone.
    data class Author(val login: String) : MarketPage()
}

/**
 * The market inside the package manager: browse and search entries, open one (comments, likes,
 * download), publish an entry or a new version, and sign in or out with GitHub.
 */
@Composable
fun UnifiedMarketScreen() {
    // Every view model below takes the Application, so the context is cast to it.
    val application = LocalContext.current.applicationContext as Application
    // remember without keys builds each view model once for this composition. The detail view
    // model, for example, serves every opened entry in turn.
    val browseViewModel = remember { UnifiedMarketBrowseViewModel(application) }
    val detailViewModel = remember { UnifiedMarketDetailViewModel(application) }
    val publishViewModel = remember { RepoMarketPublishViewModel(application) }
    val loginViewModel = remember { MCPMarketViewModel(application) }
    val manageViewModel = remember { UnifiedMarketManageViewModel(application) }
    val authorViewModel = remember { UnifiedMarketAuthorViewModel(application) }
    val artifactViewModel = remember { ArtifactMarketViewModel(application) }
    // Starts on Browse, and every navigation below is just an assignment to this state.
    val page = remember { mutableStateOf<MarketPage>(MarketPage.Browse) }

    // Reading page.value into current lets the is-branches use the page's fields.
    when (val current = page.value) {
        // Publishing from Browse always creates a new entry, so entry is null and canEditEntry is
        // true.
        MarketPage.Browse -> UnifiedMarketBrowseScreen(
            viewModel = browseViewModel,
            loginViewModel = loginViewModel,
            onOpenEntry = { page.value = MarketPage.Detail(it) },
            onPublish = { page.value = MarketPage.Publish(it, null, true) },
            onManage = { page.value = MarketPage.Manage }
        )
        is MarketPage.Detail -> UnifiedMarketDetailScreen(
            entry = current.entry,
            viewModel = detailViewModel,
            loginViewModel = loginViewModel,
            onBack = { page.value = MarketPage.Browse; browseViewModel.refresh() },
            onPublishVersion = { entry, isOwner ->
                entry.marketStatsType()?.let { page.value = MarketPage.Publish(it, entry, isOwner) }
            },
            onOpenAuthor = { page.value = MarketPage.Author(it) }
        )
        // Manage has two publish routes. An artifact version takes its type from the entry and is
        // dropped when marketStatsType gives null, while a repository version uses the type passed
        // in.
        MarketPage.Manage -> UnifiedMarketManageScreen(
            viewModel = manageViewModel,
            onBack = { page.value = MarketPage.Browse; browseViewModel.refresh() },
            onOpenEntry = { page.value = MarketPage.Detail(it) },
            onPublishArtifactVersion = { entry, isOwner ->
                entry.marketStatsType()?.let { page.value = MarketPage.Publish(it, entry, isOwner) }
            },
            onPublishRepoVersion = { type, entry, isOwner -> page.value = MarketPage.Publish(type, entry, isOwner) }
        )
        is MarketPage.Author -> UnifiedMarketAuthorScreen(
            authorLogin = current.login,
            viewModel = authorViewModel,
            onBack = { page.value = MarketPage.Browse },
            onNavigateToDetail = { page.value = MarketPage.Detail(it) }
        )
        is MarketPage.Publish -> if (current.type == MarketStatsType.SCRIPT || current.type == MarketStatsType.PACKAGE) {
            // Scripts and packages go to the artifact publisher with the shared artifact view
            // model, which takes no canEditEntry. All other types go to the repository publisher,
            // and both publishers return to Browse and refresh it when done.
            ArtifactMarketPublishScreen(
                type = current.type,
                editingEntry = current.entry,
                viewModel = artifactViewModel,
                onDone = { page.value = MarketPage.Browse; browseViewModel.refresh() }
            )
        } else RepoMarketPublishScreen(
            type = current.type,
            editingEntry = current.entry,
            canEditEntry = current.canEditEntry,
            viewModel = publishViewModel,
            onDone = { page.value = MarketPage.Browse; browseViewModel.refresh() }
        )
    }
}

/**
 * The browse page: a search field, account and publish actions, type filter chips and the entry
 * list, all read from UnifiedMarketBrowseViewModel.
 */
@Composable
internal fun UnifiedMarketBrowseScreen(
    viewModel: UnifiedMarketBrowseViewModel,
    loginViewModel: MCPMarketViewModel,
    onOpenEntry: (MarketV2Entry) -> Unit,
    onPublish: (MarketStatsType) -> Unit,
    onManage: () -> Unit = {}
) {
    val entries by viewModel.entries.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val browseScope by viewModel.browseScope.collectAsState()
    // Holds only whether the account dialog is open and belongs to this screen.
    val showLoginDialog = remember { mutableStateOf(false) }

    // Runs each time Browse enters composition, including every return from another page, because
    // the page switch removes this screen while another page shows.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Typing only passes the text to setSearchQuery, and the Search button beside the
            // field calls refresh.
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.setSearchQuery(it) },
                label = { Text(stringResource(R.string.market_search_hint)) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = { viewModel.refresh() }) { Text(stringResource(R.string.market_search)) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            MarketAccountButton(loginViewModel, showLoginDialog)
            Spacer(Modifier.weight(1f))
            // onManage defaults to a no-op, so Manage does nothing unless the host passes a
            // callback.
            TextButton(onClick = onManage) { Text(stringResource(R.string.market_manage_title)) }
            // The new entry's type follows the current browse scope. When that type maps to no
            // MarketStatsType, SKILL is used.
            TextButton(onClick = { onPublish(browseScope.type.let { MarketStatsType.fromWireValue(it) } ?: MarketStatsType.SKILL) }) {
                Text(stringResource(R.string.market_publish))
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                // All is selected when the scope's type is blank. Each type chip is selected when
                // the scope's type equals its wire value, and shows that wire value as its label.
                FilterChip(
                    selected = browseScope.type.isBlank(),
                    onClick = { viewModel.setBrowseScope(UnifiedMarketBrowseScope.All) },
                    label = { Text(stringResource(R.string.market_type_all)) }
                )
            }
            items(MarketStatsType.entries) { type ->
                FilterChip(
                    selected = browseScope.type == type.wireValue,
                    onClick = { viewModel.setBrowseScope(UnifiedMarketBrowseScope.type(type.wireValue)) },
                    label = { Text(type.wireValue) }
                )
            }
        }
        if (isLoading) CircularProgressIndicator(modifier = Modifier.padding(8.dp))
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The empty text is held back while loading or while an error is shown, so a failed load
        // shows only the error.
        if (!isLoading && entries.isEmpty() && errorMessage == null) {
            Text(stringResource(R.string.market_empty), modifier = Modifier.padding(8.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxSize()) {
            // Entries are keyed by id, and tapping a card opens that entry.
            items(entries, key = { it.id }) { entry ->
                Card(modifier = Modifier.fillMaxWidth().clickable { onOpenEntry(entry) }) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(entry.title, style = MaterialTheme.typography.titleMedium)
                        // Blank descriptions are skipped, and others are cut to two lines.
                        if (entry.description.isNotBlank()) Text(entry.description, maxLines = 2)
                        Row {
                            // The author login and like count come from the browse view model
                            // rather than from fields read here.
                            Text("@" + viewModel.authorLogin(entry), style = MaterialTheme.typography.bodySmall)
                            Spacer(Modifier.width(12.dp))
                            Text(stringResource(R.string.market_likes_count, viewModel.likes(entry)), style = MaterialTheme.typography.bodySmall)
                            Spacer(Modifier.width(12.dp))
                            Text(entry.type, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed only while the flag is true. The account button sets the flag, and
    // dismissing or pressing Cancel clears it.
    if (showLoginDialog.value) {
        MarketLoginDialog(loginViewModel, showLoginDialog)
    }
}

/** Shows who is signed in (or the sign-in action) and opens the account dialog. */
@Composable
internal fun MarketAccountButton(loginViewModel: MCPMarketViewModel, showLoginDialog: androidx.compose.runtime.MutableState<Boolean>) {
    // Shows "@login" when a user is signed in and the sign-in text otherwise. Either way, a tap
    // opens the account dialog.
    val user by loginViewModel.currentUser.collectAsState()
    TextButton(onClick = { showLoginDialog.value = true }) {
        Text(user?.let { "@" + it.login } ?: stringResource(R.string.login_github))
    }
}

/**
 * The account dialog's text and confirm button follow currentUser, offering GitHub sign-in when no
 * user is set and sign-out otherwise.
 */
@Composable
internal fun MarketLoginDialog(loginViewModel: MCPMarketViewModel, showLoginDialog: androidx.compose.runtime.MutableState<Boolean>) {
    val context = LocalContext.current
    val user by loginViewModel.currentUser.collectAsState()
    AlertDialog(
        onDismissRequest = { showLoginDialog.value = false },
        title = { Text(stringResource(R.string.market_account_title)) },
        text = {
            Text(user?.let { stringResource(R.string.market_signed_in_as, it.login) } ?: stringResource(R.string.market_sign_in_needed))
        },
        confirmButton = {
            if (user == null) {
                // Sign-in receives the context and the dialog flag along with the login view
                // model.
                TextButton(onClick = { initiateGitHubLogin(loginViewModel, context, showLoginDialog) }) {
                    Text(stringResource(R.string.login_github))
                }
            } else {
                // Sign-out also receives the dialog flag.
                TextButton(onClick = { logoutAndHideLoginDialog(loginViewModel, showLoginDialog) }) {
                    Text(stringResource(R.string.market_sign_out))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = { showLoginDialog.value = false }) { Text(stringResource(android.R.string.cancel)) }
        }
    )
}
