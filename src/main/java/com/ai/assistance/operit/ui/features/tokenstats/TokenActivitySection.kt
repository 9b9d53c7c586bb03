/*
 * Draws a card that shows token usage activity: a title row with streak badges, then one of three
 * views picked by the view mode, with a crossfade between them. The daily view lays each day into
 * a week-column grid with Monday as the first row. It pads the grid with empty leading weeks to
 * fill the width, paints it on a Canvas and scrolls to the newest end. Taps and long-press drags
 * on that grid are mapped back to cells to show a day's detail. The weekly and cumulative views
 * turn their data into series points and share one scrollable chart, drawn as bars or as a line,
 * where a tap selects a slot. Selections live in remembered state keyed on the data and mode, so
 * they reset when either changes.
 */
package com.ai.assistance.operit.ui.features.tokenstats

import android.graphics.Paint
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.stats.TokenActivityDay
import com.ai.assistance.operit.data.stats.TokenActivityViewMode
import com.ai.assistance.operit.data.stats.TokenStatsDisplayUnit
import com.ai.assistance.operit.data.stats.formatTokenCount
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.flow.first

private const val HEATMAP_VIEW_SPEED_DP_PER_S = 150f

/**
 * Top-level entry point that combines the title row and the animated visualization inside one
 * card. The locale is taken from the first entry of the current configuration's locale list and
 * passed down, so month and date text follows the device language.
 */
@Composable
fun TokenActivitySection(
    state: TokenActivityUiState,
    tokenDisplayUnit: TokenStatsDisplayUnit
) {
    val locale = LocalConfiguration.current.locales[0]
    val stats = state.rangeData?.stats

    TokenStatsCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(TokenStatsSpacing.card),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            TokenStatsCardTitle(title = stringResource(R.string.token_activity_title)) {
                // The streak pills appear only once range statistics exist. While data is loading,
                // the title is shown with no badges.
                if (stats != null) {
                    TokenStatsPill(
                        text = stringResource(
                            R.string.token_activity_current_streak_badge,
                            stats.currentStreak
                        )
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    TokenStatsPill(
                        text = stringResource(
                            R.string.token_activity_longest_streak_badge,
                            stats.longestStreak
                        )
                    )
                }
            }

            // Crossfade keys on viewMode. Each composed frame gets a copy of the state with its
            // own animated mode. During the 150 ms fade, the outgoing view keeps drawing its own
            // chart instead of switching early to the new mode.
            Crossfade(
                targetState = state.viewMode,
                animationSpec = tween(150),
                label = "token_activity_heatmap"
            ) { animatedMode ->
                TokenActivityVisualization(
                    state = state.copy(viewMode = animatedMode),
                    locale = locale,
                    unit = tokenDisplayUnit,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Chooses what to render for the current mode. The loading branch returns early, so every chart
 * below may assume that rangeData is non-null.
 */
@Composable
private fun TokenActivityVisualization(
    state: TokenActivityUiState,
    locale: Locale,
    unit: TokenStatsDisplayUnit,
    modifier: Modifier = Modifier
) {
    // A spinner of fixed 180 dp height stands in both while loading and whenever rangeData is
    // absent. The checkNotNull calls in the chart functions depend on this guard.
    if (state.loading || state.rangeData == null) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = LocalTokenStatsColors.current.chartAccent)
        }
        return
    }
    when (state.viewMode) {
        TokenActivityViewMode.DAILY -> TokenActivityDailyHeatmap(state, locale, unit, modifier)
        TokenActivityViewMode.WEEKLY -> TokenActivityWeeklyChart(state, locale, unit, modifier)
        TokenActivityViewMode.CUMULATIVE -> TokenActivityCumulativeChart(state, locale, unit, modifier)
    }
}

/**
 * Builds a grid of week columns with seven rows each. Each cell is coloured by the day's level. A
 * tap selects a cell, and a long-press drag moves the selection across cells. The footer shows the
 * selected day's date and token count, next to a legend of the level colours.
 */
@Composable
private fun TokenActivityDailyHeatmap(
    state: TokenActivityUiState,
    locale: Locale,
    unit: TokenStatsDisplayUnit,
    modifier: Modifier = Modifier
) {
    val daily = checkNotNull(state.rangeData).daily
    val firstDate = daily.firstOrNull()?.date
    // The row of the first day: DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so
    // subtracting 1 gives row 0 to 6. If the first date is a Wednesday (value 3), the offset is 2,
    // and the first day lands in row 2 of the first data column. An empty list gives offset 0.
    val startOffset = firstDate?.let { ((it.dayOfWeek.value - 1).coerceIn(0, 6)) } ?: 0

    val density = LocalDensity.current
    val cellSize = 12.dp
    val cellGap = 4.dp
    val cellStep = cellSize + cellGap
    val cellStepPx = with(density) { cellStep.toPx() }
    val cellSizePx = with(density) { cellSize.toPx() }
    val cellRadiusPx = with(density) { 3.dp.toPx() }
    val strokeWidthPx = with(density) { 1.5.dp.toPx() }
    // Seven cell steps minus the trailing gap. With a 12 dp cell and a 4 dp gap, that is 7 × 16 −
    // 4 = 108 dp.
    val chartHeight = cellStep * 7 - cellGap
    val monthLabelHeight = 20.dp
    val weekdayColumnWidth = 24.dp
    val horizontalGap = 6.dp
    // Fixed labels, one per row, in row order. Row 0 is Monday, matching how startOffset is
    // derived.
    val weekdayLabels = listOf("一", "二", "三", "四", "五", "六", "日")
    val scrollState = rememberScrollState()
    val palette = LocalTokenStatsColors.current
    // Maps a level to a colour. Level 0 or below uses the inactive colour. Level 1 uses
    // heatmapLevels[0]. Levels above the palette size clamp to the last entry, so a level of 9
    // with four colours still uses index 3.
    val levelColor = remember(palette) {
        { level: Int ->
            if (level <= 0) {
                palette.heatmapInactive
            } else {
                palette.heatmapLevels[(level - 1).coerceIn(0, palette.heatmapLevels.lastIndex)]
            }
        }
    }
    val labelColor = palette.chartLabel
    val accentColor = palette.chartAccent

    BoxWithConstraints(modifier = modifier) {
        // Number of week columns needed to hold the data, rounded up, with at least one. With 30
        // days and startOffset 2, that is (30 + 2 + 6) / 7 = 5 columns.
        val visibleWeeks = ((daily.size + startOffset + 6) / 7).coerceAtLeast(1)
        val gridAvailableWidth = (maxWidth - weekdayColumnWidth - horizontalGap).coerceAtLeast(0.dp)
        // How many whole columns fit in the space beside the weekday column. The gap is added
        // first because the last column has no trailing gap. With 300 dp available, (300 + 4) / 16
        // gives 19 columns.
        val minColumnsToFillWidth = ((gridAvailableWidth + cellGap) / cellStep)
            .toInt()
            .coerceAtLeast(1)
        // Leading empty weeks so the grid fills the available width
        val priorWeeks = (minColumnsToFillWidth - visibleWeeks).coerceAtLeast(0)
        // Continuing the example, priorWeeks = 19 − 5 = 14 and columnCount = 19. chartWidth = 16 ×
        // 19 − 4 = 300 dp, which exactly fills the space. When the data needs more columns than
        // fit, priorWeeks is 0 and the grid scrolls horizontally.
        val columnCount = visibleWeeks + priorWeeks
        val chartWidth = cellStep * columnCount - cellGap
        // A column-major grid indexed as weeks[column][row]. Padding columns hold only nulls. In
        // data columns, the index weekIndex × 7 + row − startOffset falls before 0 for rows above
        // the first day and past the end after the last day. getOrNull turns both cases into null
        // cells, which are drawn as inactive and cannot be selected.
        val weeks = remember(daily, startOffset, priorWeeks, columnCount) {
            List(columnCount) { columnIndex ->
                val weekIndex = columnIndex - priorWeeks
                List(7) { dayIndex ->
                    if (weekIndex < 0) {
                        null
                    } else {
                        daily.getOrNull(weekIndex * 7 + dayIndex - startOffset)
                    }
                }
            }
        }
        val viewMode = state.viewMode
        // activeDay remembers the last cell reached by a long-press drag. It is keyed on the data
        // and mode, so it clears when either changes.
        val activeDay = remember(daily, viewMode) { mutableStateOf<TokenActivityDay?>(null) }
        // The tapped or dragged selection and its grid coordinates. They are keyed on weeks, so
        // any change in layout, such as a new width changing priorWeeks, clears them instead of
        // leaving a stale column index.
        val selectedDay = remember(weeks, viewMode) { mutableStateOf<TokenActivityDay?>(null) }
        val selectedColumn = remember(weeks, viewMode) { mutableIntStateOf(-1) }
        val selectedRow = remember(weeks, viewMode) { mutableIntStateOf(-1) }
        // A month label goes on each column whose first non-null day starts a new month. Padding
        // columns have no date and get no label. Column 0 is always labelled if it has a date.
        val monthLabels = remember(weeks, locale) {
            val formatter = DateTimeFormatter.ofPattern("MMM", locale)
            var lastMonth = -1
            val labels = weeks.flatMapIndexed { columnIndex, week ->
                val date = week.firstOrNull { it != null }?.date
                if (date == null || (columnIndex != 0 && date.monthValue == lastMonth)) {
                    emptyList()
                } else {
                    lastMonth = date.monthValue
                    listOf(
                        TokenActivityMonthLabel(
                            column = columnIndex,
                            text = formatter.format(date)
                        )
                    )
                }
            }
            // Drops labels that would crowd their neighbours. The first label is kept only if the
            // next one is at least 3 columns away. For example, labels at columns 0 and 2 drop the
            // column 0 label. The last label is kept only if at least 3 columns remain to the
            // grid's end. Labels in between are always kept.
            labels.filterIndexed { labelIndex, label ->
                if (labelIndex == 0) {
                    val nextLabel = labels.getOrNull(1)
                    nextLabel == null || nextLabel.column - label.column >= 3
                } else {
                    labelIndex != labels.lastIndex || columnCount - label.column >= 3
                }
            }
        }
        // An android.graphics.Paint for drawing text on the native canvas. It is rebuilt only when
        // density or the label colour changes, so it is not recreated on every draw.
        val labelPaint = remember(density, labelColor) {
            Paint().apply {
                textSize = with(density) { 12.sp.toPx() }
                color = labelColor.toArgb()
                isAntiAlias = true
            }
        }
        // Waits until the scroll range satisfies tokenActivityPositiveCount, meaning layout has
        // produced a measurable overflow. It then jumps to the right end, so the most recent weeks
        // are visible first. This reruns when the column count, data or mode changes.
        LaunchedEffect(columnCount, daily, viewMode) {
            snapshotFlow { scrollState.maxValue }.first(tokenActivityPositiveCount)
            scrollState.scrollTo(scrollState.maxValue)
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(horizontalGap)) {
                // The weekday column repeats the grid's vertical rhythm: each label box is one
                // cell tall, and a gap spacer follows every row except the last. The labels stay
                // aligned with the canvas rows.
                Column(modifier = Modifier.width(weekdayColumnWidth)) {
                    weekdayLabels.forEachIndexed { index, label ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(cellSize),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = label,
                                modifier = Modifier.fillMaxWidth(),
                                color = labelColor,
                                fontSize = 10.sp,
                                lineHeight = 12.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                        }
                        if (index < weekdayLabels.lastIndex) {
                            Spacer(modifier = Modifier.height(cellGap))
                        }
                    }
                }
                BoxWithConstraints(modifier = Modifier.weight(1f)) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(scrollState),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Canvas(
                            modifier = Modifier
                                .size(chartWidth, chartHeight)
                                .pointerInput(weeks, cellStepPx, cellSizePx) {
                                    // Converts the tap position to a cell by whole division by the
                                    // cell step. The remainder test rejects taps in the gap. At 16
                                    // px per step and a 12 px cell, x = 30 gives column 1 with
                                    // remainder 14 > 12, so nothing is hit. A tap on a gap, an
                                    // empty cell or outside the grid sets the selection to null,
                                    // which clears the highlight.
                                    detectTapGestures { offset ->
                                        val column = (offset.x / cellStepPx).toInt()
                                        val row = (offset.y / cellStepPx).toInt()
                                        val insideCell = offset.x - column * cellStepPx <= cellSizePx &&
                                            offset.y - row * cellStepPx <= cellSizePx
                                        val day = if (
                                            insideCell &&
                                            column in 0 until columnCount &&
                                            row in 0 until 7
                                        ) {
                                            weeks.getOrNull(column)?.getOrNull(row)
                                        } else {
                                            null
                                        }
                                        selectedDay.value = day
                                        selectedColumn.intValue = if (day != null) column else -1
                                        selectedRow.intValue = if (day != null) row else -1
                                    }
                                }
                                .pointerInput(weeks) {
                                    // After a long press, dragging follows the finger. The
                                    // selection updates only while the pointer is over a real day
                                    // cell. Moving over gaps or empty cells keeps the last day.
                                    // The change is consumed on every move so the horizontal
                                    // scroll does not also take the drag.
                                    detectDragGesturesAfterLongPress(
                                        onDrag = { change, _ ->
                                            val position = change.position
                                            val column = (position.x / cellStepPx).toInt()
                                            val row = (position.y / cellStepPx).toInt()
                                            val day = weeks.getOrNull(column)?.getOrNull(row)
                                            if (
                                                day != null &&
                                                position.x - column * cellStepPx <= cellSizePx &&
                                                position.y - row * cellStepPx <= cellSizePx
                                            ) {
                                                activeDay.value = day
                                                selectedDay.value = day
                                                selectedColumn.intValue = column
                                                selectedRow.intValue = row
                                            }
                                            change.consume()
                                        }
                                    )
                                }
                        ) {
                            // Paints every cell, including padding and null cells, which use level
                            // 0 and therefore the inactive colour. This keeps the grid continuous.
                            weeks.forEachIndexed { columnIndex, week ->
                                week.forEachIndexed { rowIndex, day ->
                                    drawRoundRect(
                                        color = levelColor(day?.level ?: 0),
                                        topLeft = Offset(
                                            x = columnIndex * cellStepPx,
                                            y = rowIndex * cellStepPx
                                        ),
                                        size = Size(cellSizePx, cellSizePx),
                                        cornerRadius = CornerRadius(cellRadiusPx)
                                    )
                                }
                            }
                            val selected = selectedDay.value
                            val columnIndex = selectedColumn.intValue
                            val rowIndex = selectedRow.intValue
                            // The outline is drawn only when the stored coordinates still point to
                            // a non-null cell inside the grid. This guards against coordinates
                            // left over from another layout.
                            if (
                                selected != null &&
                                weeks.getOrNull(columnIndex)?.getOrNull(rowIndex) != null &&
                                columnIndex in 0 until columnCount &&
                                rowIndex in 0 until 7
                            ) {
                                drawRoundRect(
                                    color = accentColor,
                                    topLeft = Offset(
                                        x = columnIndex * cellStepPx,
                                        y = rowIndex * cellStepPx
                                    ),
                                    size = Size(cellSizePx, cellSizePx),
                                    cornerRadius = CornerRadius(cellRadiusPx),
                                    style = Stroke(width = 1.5f * strokeWidthPx)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Canvas(
                            modifier = Modifier.size(chartWidth, monthLabelHeight)
                        ) {
                            // Canvas text is positioned by its baseline. Using the negated ascent
                            // as y puts the top of the glyphs at the top of this strip.
                            val baselineAdjustment = -labelPaint.ascent()
                            monthLabels.forEach { label ->
                                val maxOffset = (size.width - labelPaint.measureText(label.text))
                                    .coerceAtLeast(0f)
                                val labelOffset = (label.column * cellStepPx)
                                    .coerceAtMost(maxOffset)
                                drawContext.canvas.nativeCanvas.drawText(
                                    label.text,
                                    labelOffset,
                                    baselineAdjustment,
                                    labelPaint
                                )
                            }
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A tapped or dragged selection takes priority. activeDay is the fallback after a
                // tap clears selectedDay. The tap hint shows only when neither is set.
                val hoverDay = selectedDay.value ?: activeDay.value
                Text(
                    text = if (hoverDay == null) {
                        stringResource(R.string.token_activity_tap_hint)
                    } else {
                        stringResource(
                            R.string.token_activity_day_detail,
                            hoverDay.date.format(
                                DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
                            ),
                            formatTokenCount(hoverDay.tokens, unit)
                        )
                    },
                    modifier = Modifier.weight(1f),
                    color = labelColor,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = stringResource(R.string.token_activity_less),
                    color = labelColor,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.width(cellGap))
                // The legend lists only the active level colours. The inactive colour used for
                // level 0 cells is not part of it.
                palette.heatmapLevels.forEach { levelColorValue ->
                    Box(
                        modifier = Modifier
                            .size(cellSize)
                            .background(
                                levelColorValue,
                                RoundedCornerShape(3.dp)
                            )
                    )
                    Spacer(modifier = Modifier.width(cellGap))
                }
                Text(
                    text = stringResource(R.string.token_activity_more),
                    color = labelColor,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Turns each weekly bucket into a point covering seven days inclusive, from startDate to startDate
 * plus 6. These are drawn as bars.
 */
@Composable
private fun TokenActivityWeeklyChart(
    state: TokenActivityUiState,
    locale: Locale,
    unit: TokenStatsDisplayUnit,
    modifier: Modifier = Modifier
) {
    val points = checkNotNull(state.rangeData).weekly.map { week ->
        TokenActivitySeriesPoint(
            startDate = week.startDate,
            endDate = week.startDate.plusDays(6),
            tokens = week.tokens
        )
    }
    TokenActivityTimeSeriesChart(
        points = points,
        style = TokenActivitySeriesStyle.BAR,
        locale = locale,
        modifier = modifier,
        tapHint = stringResource(R.string.token_activity_chart_tap_hint),
        detailText = { point ->
            stringResource(
                R.string.token_activity_week_detail,
                point.startDate.format(localizedDateFormatter(locale)),
                point.endDate.format(localizedDateFormatter(locale)),
                formatTokenCount(point.tokens, unit)
            )
        }
    )
}

/**
 * Each cumulative entry becomes a point for a single day, with equal start and end dates. The
 * points are drawn as a connected line with a dot on each.
 */
@Composable
private fun TokenActivityCumulativeChart(
    state: TokenActivityUiState,
    locale: Locale,
    unit: TokenStatsDisplayUnit,
    modifier: Modifier = Modifier
) {
    val points = checkNotNull(state.rangeData).cumulative.map { day ->
        TokenActivitySeriesPoint(
            startDate = day.date,
            endDate = day.date,
            tokens = day.tokens
        )
    }
    TokenActivityTimeSeriesChart(
        points = points,
        style = TokenActivitySeriesStyle.LINE,
        locale = locale,
        modifier = modifier,
        tapHint = stringResource(R.string.token_activity_chart_tap_hint),
        detailText = { point ->
            stringResource(
                R.string.token_activity_cumulative_detail,
                point.startDate.format(localizedDateFormatter(locale)),
                formatTokenCount(point.tokens, unit)
            )
        }
    )
}

/**
 * A shared chart for weekly bars and cumulative lines. Every point gets one fixed-width slot.
 * Heights are scaled against the largest value. A tap selects the slot under the finger, and the
 * text row below shows detailText for that point or the hint.
 */
@Composable
private fun TokenActivityTimeSeriesChart(
    points: List<TokenActivitySeriesPoint>,
    style: TokenActivitySeriesStyle,
    locale: Locale,
    modifier: Modifier = Modifier,
    tapHint: String,
    detailText: @Composable (TokenActivitySeriesPoint) -> String
) {
    val density = LocalDensity.current
    val scrollState = rememberScrollState()
    val slotWidth = if (style == TokenActivitySeriesStyle.BAR) 18.dp else 14.dp
    // The width grows with the number of points but is never under 280 dp. Ten bar points need 10
    // × 18 = 180 dp, so they are laid out within 280 dp with free space on the right.
    val chartWidth = (slotWidth * points.size).coerceAtLeast(280.dp)
    val chartHeight = 124.dp
    val bottomLabelHeight = 24.dp
    val slotPx = with(density) { slotWidth.toPx() }
    val chartHeightPx = with(density) { chartHeight.toPx() }
    // The scale is never below 1, so the height divisions below cannot divide by zero. An empty
    // list or one where every value is 0 draws everything at the baseline.
    val maxTokens = points.maxOfOrNull { it.tokens }?.coerceAtLeast(1L) ?: 1L
    val chartColors = LocalTokenStatsColors.current
    val chartAccent = chartColors.chartAccent
    val chartGrid = chartColors.chartGrid
    val chartLabel = chartColors.chartLabel
    val labelPaint = remember(density, chartLabel) {
        Paint().apply {
            textSize = with(density) { 12.sp.toPx() }
            color = chartLabel.toArgb()
            isAntiAlias = true
        }
    }
    // A month label goes on index 0 and on every point whose start month differs from the one
    // before. Unlike the heatmap, no labels are filtered out for crowding.
    val labels = remember(points, locale) {
        val formatter = DateTimeFormatter.ofPattern("MMM", locale)
        var lastMonth = -1
        points.mapIndexedNotNull { index, point ->
            if (index != 0 && point.startDate.monthValue == lastMonth) {
                null
            } else {
                lastMonth = point.startDate.monthValue
                TokenActivityMonthLabel(index, formatter.format(point.startDate))
            }
        }
    }
    // Keyed on the points and the style, so switching data or chart type clears the selection.
    val selectedPoint = remember(points, style) {
        mutableStateOf<TokenActivitySeriesPoint?>(null)
    }

    // Same pattern as the heatmap: once the content overflows, the chart jumps to its right end so
    // the latest points show first.
    LaunchedEffect(points, style) {
        snapshotFlow { scrollState.maxValue }.first(tokenActivityPositiveCount)
        scrollState.scrollTo(scrollState.maxValue)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(modifier = Modifier.horizontalScroll(scrollState)) {
            Canvas(
                modifier = Modifier
                    .size(chartWidth, chartHeight + bottomLabelHeight)
                    .pointerInput(points, style, slotPx) {
                        // The slot is found by whole division of the tap x by the slot width. A
                        // tap to the right of the last point gives an index past the end.
                        // getOrNull then returns null, which clears the selection.
                        detectTapGestures { offset ->
                            selectedPoint.value = points.getOrNull((offset.x / slotPx).toInt())
                        }
                    }
            ) {
                // The plot area spans from y = 0 to chartHeightPx. The baseline sits at its
                // bottom, and the 24 dp below it holds the month labels.
                val baselineY = chartHeightPx
                drawLine(
                    color = chartGrid,
                    start = Offset(0f, baselineY),
                    end = Offset(size.width, baselineY),
                    strokeWidth = with(density) { 1.dp.toPx() }
                )
                if (style == TokenActivitySeriesStyle.BAR) {
                    points.forEachIndexed { index, point ->
                        val barHeight = (chartHeightPx * point.tokens / maxTokens)
                        // Each bar is centred in its slot, using the middle 60 percent with 20
                        // percent margins on each side. The corner radius is 20 percent of the
                        // slot.
                        drawRoundRect(
                            color = chartAccent.copy(alpha = 0.78f),
                            topLeft = Offset(
                                x = index * slotPx + slotPx * 0.2f,
                                y = baselineY - barHeight
                            ),
                            size = androidx.compose.ui.geometry.Size(
                                slotPx * 0.6f,
                                barHeight
                            ),
                            cornerRadius = CornerRadius(slotPx * 0.2f)
                        )
                    }
                } else if (points.isNotEmpty()) {
                    val path = Path()
                    // Line vertices sit at slot centres. The first point starts the path and each
                    // later point extends it. The isNotEmpty guard keeps an empty list from
                    // producing a path with no start.
                    points.forEachIndexed { index, point ->
                        val x = index * slotPx + slotPx / 2f
                        val y = baselineY - (chartHeightPx * point.tokens / maxTokens)
                        if (index == 0) {
                            path.moveTo(x, y)
                        } else {
                            path.lineTo(x, y)
                        }
                    }
                    drawPath(
                        path = path,
                        color = chartAccent,
                        style = Stroke(width = with(density) { 2.dp.toPx() })
                    )
                    points.forEachIndexed { index, point ->
                        drawCircle(
                            color = chartAccent,
                            radius = with(density) { 2.5.dp.toPx() },
                            center = Offset(
                                x = index * slotPx + slotPx / 2f,
                                y = baselineY - (chartHeightPx * point.tokens / maxTokens)
                            )
                        )
                    }
                }
                // The selection is found by its position in the current list. If no equal point
                // exists, index is −1 and no marker is drawn. The marker is a vertical line
                // through the slot centre, from the top of the plot to the baseline.
                selectedPoint.value?.let { selected ->
                    val index = points.indexOf(selected)
                    if (index >= 0) {
                        val x = index * slotPx + slotPx / 2f
                        drawLine(
                            color = chartAccent,
                            start = Offset(x, 0f),
                            end = Offset(x, baselineY),
                            strokeWidth = with(density) { 1.dp.toPx() }
                        )
                    }
                }
                // Labels are left-aligned at their slot's x position. The baseline sits 16 dp
                // below the chart baseline, inside the 24 dp label strip.
                labels.forEach { label ->
                    drawContext.canvas.nativeCanvas.drawText(
                        label.text,
                        label.column * slotPx,
                        baselineY + with(density) { 16.dp.toPx() },
                        labelPaint
                    )
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = selectedPoint.value?.let { detailText(it) } ?: tapHint,
                color = chartLabel,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Builds a medium-length localized date format for the given locale. It is the same formatter the
 * daily heatmap builds inline for its detail text.
 */
private fun localizedDateFormatter(locale: Locale): DateTimeFormatter {
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
}
