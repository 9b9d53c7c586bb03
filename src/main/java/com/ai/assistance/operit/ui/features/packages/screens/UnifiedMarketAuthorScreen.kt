/*
 * Shows a market author's profile in two sections: entries the author owns and entries the author
 * contributed to. The view model loads the data whenever the author login changes, and the screen
 * reads it from the view model's owned, contributed, loading and error flows. While loading, only
 * one item follows the header. When both lists are empty, a different single item is shown.
 * Otherwise each non-empty list gets a heading item followed by its entries, and each entry opens
 * its detail through onNavigateToDetail.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketAuthorViewModel

/** A market author's profile: the entries the author owns and those contributed to; each opens its page. */
@Composable
internal fun UnifiedMarketAuthorScreen(
    authorLogin: String,
    viewModel: UnifiedMarketAuthorViewModel,
    onBack: () -> Unit,
    onNavigateToDetail: (MarketV2Entry) -> Unit
) {
    val owned by viewModel.ownedEntries.collectAsState()
    val contributed by viewModel.contributedEntries.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val singletons = `ComposableSingletons$UnifiedMarketAuthorScreenKt`
    val backLabel = stringResource(R.string.market_back)

    // Runs on first display and again only when authorLogin changes.
    LaunchedEffect(authorLogin) { viewModel.load(authorLogin) }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text(backLabel) }
                Text("@$authorLogin", style = MaterialTheme.typography.titleLarge)
            }
            errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        // Loading is checked first, so the empty-state item never shows while data is still
        // loading.
        if (isLoading) {
            item(content = singletons.`lambda$1548616679`)
        } else if (owned.isEmpty() && contributed.isEmpty()) {
            item(content = singletons.`lambda$_780893181`)
        } else {
            if (owned.isNotEmpty()) {
                item(content = singletons.`lambda$_1576078453`)
                // Keys carry a section prefix so they stay unique in this single lazy list even if
                // one entry sits in both lists; for example, id 7 becomes owned-7 and
                // contributed-7.
                items(count = owned.size, key = { "owned-" + owned[it].id }) { index ->
                    ItemsEntryContent(owned, viewModel, onNavigateToDetail).invoke(this, index, currentComposer, 0)
                }
            }
            if (contributed.isNotEmpty()) {
                item(content = singletons.`lambda$1698586626`)
                items(count = contributed.size, key = { "contributed-" + contributed[it].id }) { index ->
                    ItemsEntryContentAlt(contributed, viewModel, onNavigateToDetail).invoke(this, index, currentComposer, 0)
                }
            }
        }
    }
}
