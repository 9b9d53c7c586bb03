package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.data.stats.TokenActivityViewMode
import com.ai.assistance.operit.data.stats.TokenPriceResolver
import com.ai.assistance.operit.data.stats.TokenStatsCostSummary
import com.ai.assistance.operit.data.stats.TokenStatsDisplayModel
import com.ai.assistance.operit.data.stats.TokenStatsDisplayUnit
import com.ai.assistance.operit.data.stats.TokenStatsPriceScope
import com.ai.assistance.operit.data.stats.TokenStatsTotals
import com.ai.assistance.operit.data.stats.TokenStatsTrendBucket
import com.ai.assistance.operit.data.stats.formatTokenCount
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

private val retryLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.token_stats_retry))
}

/**
 * The LazyItemScope receiver makes this a list item. It leaves a fixed 96dp gap above the first
 * real entry.
 */
private val topSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(96.dp))
}

/**
 * The receiver is ColumnScope, but the content sits in its own full-width Column with 32dp
 * padding. This keeps the icon and texts centred however the parent aligns them.
 */
private val emptyStateContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content description is null because the icon is decorative. The empty message below
        // is what screen readers announce.
        Icon(
            Icons.Default.Analytics,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = LocalTokenStatsColors.current.cardSupportingContent
        )
        Spacer(Modifier.height(16.dp))
        // The main message and icon use cardSupportingContent. The hint below uses the weaker
        // cardWeakContent, so these colours must be provided through LocalTokenStatsColors above
        // this content.
        Text(
            stringResource(R.string.token_stats_empty),
            color = LocalTokenStatsColors.current.cardSupportingContent,
            style = MaterialTheme.typography.bodyMedium
        )
        // A tighter gap than the 16dp above keeps the hint visually grouped with the message.
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.token_stats_empty_hint),
            color = LocalTokenStatsColors.current.cardWeakContent,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

private val detailCloseLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.token_stats_detail_close))
}

/** Token usage and cost: all time, a chosen range, per model, by day; model prices. */
@Composable
fun TokenUsageStatisticsScreen(
    viewModel: TokenUsageStatisticsViewModel = viewModel(factory = TokenUsageStatisticsViewModel.Factory(LocalContext.current))
) {
    val state by viewModel.state.collectAsState()
    val actionMessage by viewModel.actionMessage.collectAsState()
    var showRangeDialog by remember { mutableStateOf(false) }
    var detailModel by remember { mutableStateOf<TokenStatsDisplayModel?>(null) }
    var pricingTarget by remember { mutableStateOf<Pair<String, String?>?>(null) }
    val unit = state.displayUnit
    val dateFormat = remember { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }

    CompositionLocalProvider(LocalTokenStatsColors provides themedTokenStatsColors()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (state.loading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            actionMessage?.let { message ->
                item {
                    Text(
                        message.text,
                        modifier = Modifier.fillMaxWidth().clickable { viewModel.clearActionMessage() },
                        color = if (message.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                    )
                }
            }
            state.error?.let { error ->
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        Text(error, color = MaterialTheme.colorScheme.error)
                        Button(onClick = LoadAction(viewModel), content = retryLabel)
                    }
                }
            }
            item {
                TokenStatsCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(TokenStatsSpacing.card), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        TokenStatsCardTitle(stringResource(R.string.token_stats_lifetime)) {
                            TextButton(onClick = ToggleDisplayUnitAction(viewModel)) {
                                Text(if (unit == TokenStatsDisplayUnit.COMPACT) "1.2K" else "1,234")
                            }
                            TextButton(onClick = {
                                SetTargetCurrencyAction(viewModel)(
                                    if (state.currency == com.ai.assistance.operit.data.collects.PricingCurrency.USD)
                                        com.ai.assistance.operit.data.collects.PricingCurrency.CNY
                                    else com.ai.assistance.operit.data.collects.PricingCurrency.USD
                                )
                            }) { Text(state.currency.name) }
                        }
                        state.lifetime?.let { TokenTotalsText(it.totals, it.cost, unit) }
                    }
                }
            }
            item {
                TokenStatsCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(TokenStatsSpacing.card), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        TokenStatsCardTitle(stringResource(R.string.token_stats_selected_range)) {
                            TextButton(onClick = { showRangeDialog = true }) {
                                Text(
                                    Instant.ofEpochMilli(state.range.startMs).atZone(viewModel.zone).toLocalDate().format(dateFormat) +
                                        " – " +
                                        Instant.ofEpochMilli(state.range.endExclusiveMs - 1).atZone(viewModel.zone).toLocalDate().format(dateFormat)
                                )
                            }
                        }
                        state.rangeData?.let { TokenTotalsText(it.totals, it.cost, unit) }
                        val models = state.availableRangeData?.displayModels?.map { it.providerModel }.orEmpty()
                        if (models.isNotEmpty()) {
                            TokenStatsModelFilter(models, state.selectedModels, SelectAllModelsAction(viewModel), ToggleModelAction(viewModel))
                        }
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val setMode = SetActivityViewModeAction(viewModel)
                        TokenActivityViewMode.entries.forEach { mode ->
                            FilterChip(
                                selected = state.activity.viewMode == mode,
                                onClick = { setMode(mode) },
                                label = { Text(stringResource(activityModeLabel(mode))) }
                            )
                        }
                    }
                    TokenActivitySection(state.activity, unit)
                }
            }
            val rangeData = state.rangeData
            if (!state.loading && state.error == null && rangeData != null && rangeData.displayModels.isEmpty()) {
                item { TokenStatsCard(Modifier.fillMaxWidth(), content = emptyStateContent) }
            }
            if (rangeData != null && rangeData.trend.isNotEmpty()) {
                item { TokenStatsTrendCard(rangeData.trend, unit) }
            }
            if (rangeData != null && rangeData.displayModels.isNotEmpty()) {
                item { Text(stringResource(R.string.token_stats_models_title), style = MaterialTheme.typography.titleMedium) }
                items(rangeData.displayModels, key = { it.providerModel }) { model ->
                    TokenStatsCard(Modifier.fillMaxWidth().clickable { detailModel = model }) {
                        Column(Modifier.padding(TokenStatsSpacing.card), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(model.providerModel, style = MaterialTheme.typography.titleSmall)
                            TokenTotalsText(model.totals, model.cost, unit)
                        }
                    }
                }
            }
        }
    }

    if (showRangeDialog) {
        TokenStatsDateRangeDialog(
            current = state.range,
            zone = viewModel.zone,
            onConfirm = { showRangeDialog = false; viewModel.setRange(it) },
            onDismiss = { showRangeDialog = false }
        )
    }
    detailModel?.let { model ->
        AlertDialog(
            onDismissRequest = { detailModel = null },
            title = { Text(model.providerModel) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TokenTotalsText(model.totals, model.cost, unit)
                    val user = state.prices.firstOrNull { it.scope == TokenStatsPriceScope.PROVIDER_MODEL && it.providerModel == model.providerModel }
                    val price = TokenPriceResolver.resolve(model.providerModel, user?.settings)
                    Text(
                        "${price.source} · ${price.currency} · ${price.inputPricePerMillion} / ${price.outputPricePerMillion} · ${price.pricePerRequest}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TokenStatsEditPriceChip { pricingTarget = model.providerModel to null }
                        if (user != null) TokenStatsResetButton { DeletePriceAction(viewModel)(user) }
                    }
                    model.identities.mapNotNull { it.configId }.forEach { configId ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(state.configurationNames[configId] ?: configId, modifier = Modifier.weight(1f))
                            TokenStatsEditPriceChip { pricingTarget = model.providerModel to configId }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { detailModel = null }, content = detailCloseLabel) }
        )
    }
    pricingTarget?.let { (providerModel, configId) ->
        val existing = state.prices.firstOrNull { it.providerModel == providerModel && it.configId == configId }
        TokenStatsPricingDialog(
            providerModel = providerModel,
            configId = configId,
            existing = existing,
            onSave = { pricingTarget = null; SavePriceAction(viewModel)(it) },
            onDelete = { pricingTarget = null; DeletePriceAction(viewModel)(it) },
            onDismiss = { pricingTarget = null }
        )
    }
}

private fun activityModeLabel(mode: TokenActivityViewMode): Int = when (mode) {
    TokenActivityViewMode.DAILY -> R.string.token_stats_view_daily
    TokenActivityViewMode.WEEKLY -> R.string.token_stats_view_weekly
    TokenActivityViewMode.CUMULATIVE -> R.string.token_stats_view_cumulative
}

@Composable
private fun TokenTotalsText(totals: TokenStatsTotals, cost: TokenStatsCostSummary, unit: TokenStatsDisplayUnit) {
    Text(
        stringResource(
            R.string.token_stats_token_line,
            formatTokenCount(totals.totalTokens, unit),
            formatTokenCount(totals.inputTokens, unit),
            formatTokenCount(totals.outputTokens, unit),
            totals.requests
        ),
        style = MaterialTheme.typography.bodyMedium
    )
    Text(
        stringResource(R.string.token_stats_cost_line, String.format(Locale.US, "%.4f", cost.amount), cost.currency.name, cost.missing),
        color = LocalTokenStatsColors.current.cardSupportingContent,
        style = MaterialTheme.typography.bodySmall
    )
}

/** Tokens per day of the range as bars; tap or drag selects a day. */
@Composable
private fun TokenStatsTrendCard(buckets: List<TokenStatsTrendBucket>, unit: TokenStatsDisplayUnit) {
    val colors = LocalTokenStatsColors.current
    val style = TokenStatsChartStyle(
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        contentColor = MaterialTheme.colorScheme.onSurface,
        accentColor = colors.chartAccent,
        gridColor = colors.chartGrid,
        labelColor = colors.chartLabel,
        tooltipContainerColor = MaterialTheme.colorScheme.inverseSurface,
        tooltipContentColor = MaterialTheme.colorScheme.inverseOnSurface
    )
    val selectedIndex = remember(buckets) { mutableIntStateOf(-1) }
    TokenStatsCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(TokenStatsSpacing.card), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            TokenStatsCardTitle(stringResource(R.string.token_stats_trend_title))
            val max = buckets.maxOf { it.totals.totalTokens }.coerceAtLeast(1L)
            BoxWithConstraints(Modifier.fillMaxWidth()) {
            val barArea = minOf(14.dp, maxWidth / buckets.size)
            val barAreaPx = with(LocalDensity.current) { barArea.toPx() }
            Canvas(
                Modifier
                    .size(width = barArea * buckets.size, height = 96.dp)
                    .pointerInput(buckets, barAreaPx, TokenStatsStackedBarChartTapHandler(barAreaPx, buckets, selectedIndex))
                    .pointerInput(buckets, barAreaPx, TokenStatsStackedBarChartDragHandler(barAreaPx, buckets, selectedIndex))
            ) {
                buckets.forEachIndexed { index, bucket ->
                    val total = bucket.totals.totalTokens
                    val inputHeight = size.height * bucket.totals.inputTokens / max
                    val outputHeight = size.height * bucket.totals.outputTokens / max
                    val x = index * barAreaPx + barAreaPx * 0.2f
                    val selected = index == selectedIndex.intValue
                    drawRoundRect(
                        color = if (selected) style.accentColor else style.accentColor.copy(alpha = 0.5f),
                        topLeft = Offset(x, size.height - inputHeight),
                        size = Size(barAreaPx * 0.6f, inputHeight),
                        cornerRadius = CornerRadius(2f)
                    )
                    if (total > 0) drawRoundRect(
                        color = style.gridColor,
                        topLeft = Offset(x, size.height - inputHeight - outputHeight),
                        size = Size(barAreaPx * 0.6f, outputHeight),
                        cornerRadius = CornerRadius(2f)
                    )
                }
            }
            }
            val bucket = buckets.getOrNull(selectedIndex.intValue)
            Text(
                bucket?.let {
                    Instant.ofEpochMilli(it.bucketStartMs).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString() +
                        ": " + formatTokenCount(it.totals.totalTokens, unit)
                } ?: stringResource(R.string.token_activity_chart_tap_hint),
                color = style.labelColor,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
