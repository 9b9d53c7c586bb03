package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Draws nothing. A top-level val is created once, so every caller passes the same instance for an
 * empty RowScope slot.
 */
private val emptyRowScopeLambda: @Composable RowScope.() -> Unit = {}

private val filterAllModelsLabel: @Composable () -> Unit = {
    Text(
        stringResource(R.string.token_stats_filter_all_models),
        fontWeight = FontWeight.Bold
    )
}

/**
 * The RowScope receiver lets this fill a button's content slot. labelSmall keeps the reset action
 * smaller than its surrounding text.
 */
private val resetToDefaultLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.reset_to_default),
        style = MaterialTheme.typography.labelSmall
    )
}

/** Colours of the statistics cards and charts. */
data class TokenStatsColors(
    val cardSupportingContent: Color,
    val cardWeakContent: Color,
    val chartAccent: Color,
    val chartGrid: Color,
    val chartLabel: Color,
    val heatmapInactive: Color,
    val heatmapLevels: List<Color>
)

val LocalTokenStatsColors = compositionLocalOf {
    TokenStatsColors(
        cardSupportingContent = Color(0xFF5F6368),
        cardWeakContent = Color(0xFF9AA0A6),
        chartAccent = Color(0xFF2E7D32),
        chartGrid = Color(0x332E7D32),
        chartLabel = Color(0xFF5F6368),
        heatmapInactive = Color(0xFFE8EAED),
        heatmapLevels = listOf(Color(0xFF9BE9A8), Color(0xFF40C463), Color(0xFF30A14E), Color(0xFF216E39))
    )
}

/** The colours above, taken from the current Material theme. */
@Composable
internal fun themedTokenStatsColors(): TokenStatsColors {
    val scheme = MaterialTheme.colorScheme
    return TokenStatsColors(
        cardSupportingContent = scheme.onSurfaceVariant,
        cardWeakContent = scheme.onSurfaceVariant.copy(alpha = 0.7f),
        chartAccent = scheme.primary,
        chartGrid = scheme.outlineVariant,
        chartLabel = scheme.onSurfaceVariant,
        heatmapInactive = scheme.surfaceVariant,
        heatmapLevels = listOf(0.3f, 0.5f, 0.75f, 1f).map { scheme.primary.copy(alpha = it) }
    )
}

object TokenStatsSpacing {
    val card = 16.dp
}

/** A label over a column of the activity grid or chart. */
data class TokenActivityMonthLabel(val column: Int, val text: String)

@Composable
fun TokenStatsCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        content = content
    )
}

@Composable
fun TokenStatsCardTitle(title: String, trailing: @Composable RowScope.() -> Unit = emptyRowScopeLambda) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        trailing()
    }
}

@Composable
fun TokenStatsPill(text: String) {
    Text(
        text,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.labelSmall
    )
}

/** "All models" then one chip per model of the range; an unselected chip is filtered out. */
@Composable
internal fun TokenStatsModelFilter(
    models: List<String>,
    selected: Set<String>?,
    onSelectAll: () -> Unit,
    onToggle: (String) -> Unit
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item { FilterChip(selected = selected == null, onClick = onSelectAll, label = filterAllModelsLabel) }
        items(models) { model ->
            FilterChip(
                selected = selected == null || model in selected,
                onClick = { onToggle(model) },
                label = { Text(model, maxLines = 1) }
            )
        }
    }
}

/** Resets a price to the built-in one (or a config price to the model's). */
@Composable
internal fun TokenStatsResetButton(onClick: () -> Unit) {
    TextButton(onClick = onClick, content = resetToDefaultLabel)
}
