package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary

// Cards of the market author page (UnifiedMarketAuthorScreen).

private val marketAuthorEntryCardContent: @Composable (MarketV2PublisherEntrySummary, () -> Unit) -> Unit = { entry, onClick ->
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(entry.title, style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(entry.type, style = MaterialTheme.typography.bodySmall)
                Text(entry.updatedAt ?: entry.createdAt.orEmpty(), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * One entry of the author's lists. Written in the compiled form (composer and change flags) its
 * caller, the lowered item content ItemsEntryContent, calls it in.
 */
fun MarketAuthorEntryCard(entry: MarketV2PublisherEntrySummary, onClick: () -> Unit, composer: Composer, changed: Int) {
    // A cast to a function type would check the arity Kotlin sees first (2), so call through the lambda's interface.
    (marketAuthorEntryCardContent as ComposableLambda).invoke(entry, onClick, composer, changed)
}

@Composable
fun MarketAuthorLoadingCard() {
    Card(modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$UnifiedMarketAuthorScreenKt`.`lambda$_649895193`)
}

@Composable
fun MarketAuthorEmptyCard() {
    Card(modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$UnifiedMarketAuthorScreenKt`.`lambda$1631862136`)
}

@Composable
fun MarketAuthorSectionTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}
