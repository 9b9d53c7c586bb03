/*
 * Draws a history of performance snapshots as a Compose line chart. A horizontally scrollable
 * legend of colored dots and labels sits above a canvas with grid lines, value labels at max, half
 * and zero, and clock times for the first, middle and last snapshot. PerformanceLiveChart shows
 * either a blank placeholder or PerformanceChartCanvas. The canvas fixes a vertical scale, either
 * the given maximum or one rounded up from the data, then maps each series' values to screen
 * points through xAt and yAt. Each series is drawn as one or more shaded, stroked segments, each
 * ending in a dot.
 */
package com.ai.assistance.operit.ui.features.performance

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.performance.PerformanceSnapshot
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.pow

@Composable
fun PerformanceLiveChart(
    history: List<PerformanceSnapshot>,
    series: List<PerformanceChartSeries>,
    valueFormatter: (Double) -> String,
    modifier: Modifier = Modifier,
    fixedMax: Double? = null,
    chartHeight: Dp = 168.dp
) {
    Column(modifier = modifier) {
        PerformanceChartLegend(series = series)
        Spacer(modifier = Modifier.height(8.dp))
        // With fewer than two snapshots only a blank box of the same height is shown. The canvas
        // cannot run on an empty list, because its time labels read history[0] and history[last],
        // and a single point makes no line.
        if (history.size < 2) {
            Box(modifier = Modifier.fillMaxWidth().height(chartHeight)) {}
        } else {
            PerformanceChartCanvas(
                history = history,
                series = series,
                fixedMax = fixedMax,
                gridColor = MaterialTheme.colorScheme.outlineVariant,
                labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                valueFormatter = valueFormatter,
                chartHeight = chartHeight
            )
        }
    }
}

@Composable
private fun PerformanceChartLegend(series: List<PerformanceChartSeries>) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        series.forEachIndexed { index, item ->
            if (index > 0) {
                Spacer(modifier = Modifier.width(12.dp))
            }
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(item.color)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = item.label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun PerformanceChartCanvas(
    history: List<PerformanceSnapshot>,
    series: List<PerformanceChartSeries>,
    fixedMax: Double?,
    gridColor: Color,
    labelColor: Color,
    valueFormatter: (Double) -> String,
    chartHeight: Dp
) {
    val density = LocalDensity.current
    val labelTextSizePx = with(density) { 10.dp.toPx() }
    val topPadPx = with(density) { 4.dp.toPx() }
    val bottomPadPx = with(density) { 18.dp.toPx() }

    // A given fixedMax always wins. Otherwise the scale is recomputed only when series or history
    // change.
    val max = fixedMax ?: remember(series, history) { dynamicNiceMax(history, series) }
    val yLabels = remember(max, valueFormatter) {
        // The three labels match the top, middle and bottom of the plot, where they are drawn
        // below.
        listOf(max, max / 2.0, 0.0).map { valueFormatter(it) }
    }
    val fmt = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    val timeLabels = remember(history, fmt) {
        // With 5 snapshots, last is 4 and the labels come from indices 0, 2 and 4. For an even
        // count, integer division picks the lower middle.
        val last = history.size - 1
        listOf(0, last / 2, last).map { fmt.format(Date(history[it].timestampMs)) }
    }

    Canvas(modifier = Modifier.fillMaxWidth().height(chartHeight)) {
        val w = size.width
        // bottomPadPx is kept free below the plot for the time labels, and topPadPx above it, so
        // drawH is the height that values span.
        val chartH = size.height - bottomPadPx
        val chartTop = topPadPx
        val chartBottom = chartH
        val drawH = chartBottom - chartTop
        val n = history.size

        // Horizontal grid lines sit at quarter heights. The vertical ones below are at the left
        // edge, centre and right edge, where the time labels are placed.
        listOf(0.25f, 0.5f, 0.75f).forEach { fraction ->
            val y = chartBottom - fraction * drawH
            drawLine(gridColor.copy(alpha = 0.6f), Offset(0f, y), Offset(w, y), strokeWidth = 1f)
        }
        listOf(0f, 0.5f, 1f).forEach { fraction ->
            val x = w * fraction
            drawLine(gridColor.copy(alpha = 0.6f), Offset(x, chartTop), Offset(x, chartBottom), strokeWidth = 1f)
        }

        val labelPaint = Paint().apply {
            color = labelColor.toArgb()
            textSize = labelTextSizePx
            isAntiAlias = true
        }
        val nc = drawContext.canvas.nativeCanvas
        // Baselines differ per label. The max label is pushed down by the text size so it stays
        // inside the top, the middle one drops a third of the text size to sit near the centre
        // line, and zero rests 2px above the bottom.
        nc.drawText(yLabels[0], 4f, chartTop + labelTextSizePx, labelPaint)
        nc.drawText(yLabels[1], 4f, (chartTop + chartBottom) / 2f + labelTextSizePx / 3f, labelPaint)
        nc.drawText(yLabels[2], 4f, chartBottom - 2f, labelPaint)
        nc.drawText(timeLabels[0], 4f, size.height - 4f, labelPaint)
        // The middle time label is centred by its measured width, and the last one is
        // right-aligned 4px from the edge.
        val midMeasure = labelPaint.measureText(timeLabels[1])
        nc.drawText(timeLabels[1], w / 2f - midMeasure / 2f, size.height - 4f, labelPaint)
        val endMeasure = labelPaint.measureText(timeLabels[2])
        nc.drawText(timeLabels[2], w - endMeasure - 4f, size.height - 4f, labelPaint)

        series.forEach { s ->
            // Missing values split the line into separate segments
            val segments = mutableListOf<List<Offset>>()
            var current = mutableListOf<Offset>()
            history.forEachIndexed { idx, snapshot ->
                val value = s.value(snapshot)
                if (value == null) {
                    // A run of one point is discarded, not drawn. Points keep their overall index
                    // for x, so a gap stays visible as empty horizontal space.
                    if (current.size > 1) segments.add(current)
                    current = mutableListOf()
                } else {
                    current.add(
                        Offset(
                            xAt(n, w, idx),
                            yAt(chartBottom, max, drawH, chartTop, value)
                        )
                    )
                }
            }
            // Flushes the run still open after the last snapshot.
            if (current.size > 1) segments.add(current)

            segments.forEach { segment ->
                if (segment.size < 2) return@forEach
                val path = Path().apply {
                    moveTo(segment.first().x, segment.first().y)
                    segment.forEach { lineTo(it.x, it.y) }
                }
                // The fill copies the line, then drops from its last point to the bottom, runs
                // back under its first point and closes. The area under the segment is shaded at
                // 12% alpha before the solid stroke is drawn over it.
                val fillPath = Path().apply {
                    addPath(path)
                    lineTo(segment.last().x, chartBottom)
                    lineTo(segment.first().x, chartBottom)
                    close()
                }
                drawPath(fillPath, s.color.copy(alpha = 0.12f))
                drawPath(path, s.color, style = Stroke(width = 4f))
                // The dot marks the end of every segment, not only the newest value of the series.
                drawCircle(s.color, radius = 5f, center = segment.last())
            }
        }
    }
}

// Rounds the largest value up to 0.2, 0.5 or 1 times the next power of ten
private fun dynamicNiceMax(
    history: List<PerformanceSnapshot>,
    series: List<PerformanceChartSeries>
): Double {
    // Null values count as 0.0 here. For a largest value of 37, log10 is about 1.57, so the power
    // is 2 and magnitude is 100. The candidates are 20, 50 and 100, and 50 is chosen.
    val maxValue = series
        .flatMap { s -> history.map { s.value(it) ?: 0.0 } }
        .maxOrNull() ?: 0.0
    // Empty or all-zero data yields a scale of 1.0, so yAt never divides by zero on this path.
    if (maxValue <= 0.0) return 1.0
    val magnitude = 10.0.pow(ceil(log10(maxValue)).toInt())
    return listOf(magnitude * 0.2, magnitude * 0.5, magnitude)
        .firstOrNull { it >= maxValue } ?: magnitude
}

private fun xAt(n: Int, w: Float, i: Int): Float {
    // Indices are spread evenly over the width. For n = 5 and w = 400, index 2 lands at 200 and
    // index 4 at 400.
    return if (n <= 1) 0f else (i.toFloat() / (n - 1)) * w
}

private fun yAt(h: Float, max: Double, drawH: Float, chartTop: Float, value: Double): Float {
    // Canvas y grows downward, so the scaled value is subtracted from the bottom. With h = 150,
    // drawH = 146 and max = 50, a value of 25 gives 150 - 73 = 77. Values above max are clamped to
    // chartTop, and values below zero to the bottom.
    return (h - (value / max * drawH).toFloat()).coerceIn(chartTop, h)
}
