/*
 * Shows the search query as a full-width card in a lazy list item, spaced 16 dp from the item
 * above and tinted with a half-transparent surfaceVariant color.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SkillBrowseSearchItem(scope: LazyItemScope, searchQuery: String) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        // The query string is the only data passed to the card body.
        SkillBrowseCardContent(searchQuery)
    }
}
