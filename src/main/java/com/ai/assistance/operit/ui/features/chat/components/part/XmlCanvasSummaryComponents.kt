/*
 * Draws compact chat rows for tool calls, tool results, status cards and warnings by painting
 * icons, shapes and pre-measured text onto one Compose Canvas per row instead of composing
 * separate Text and Icon children. Each composable reads its width from BoxWithConstraints,
 * converts fixed dp sizes to pixels, and measures its text with a remembered TextMeasurer under a
 * pixel width budget. It then sizes the Canvas height from the tallest element and draws every
 * element vertically centered in that height. Text drawn on a canvas carries no semantics of its
 * own, so content descriptions, roles and clicks are attached to the wrapping boxes.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.SubdirectoryArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * Maximum number of characters toCanvasSingleLineText keeps before it appends an ellipsis.
 */
private const val CANVAS_SINGLE_LINE_TEXT_LIMIT = 160

/**
 * Each carriage return and newline becomes a space separately, and then the ends are trimmed. For
 * example, "a\r\nb" becomes "a  b" with two spaces. An empty or all-whitespace string comes back
 * empty.
 */
private fun String.toCanvasSingleLineText(): String {
    val oneLine = this.replace('\r', ' ').replace('\n', ' ').trim()
    if (oneLine.length <= CANVAS_SINGLE_LINE_TEXT_LIMIT) {
        return oneLine
    }
    // A 200-character line keeps its first 160 characters plus "...", giving 163 characters. The
    // cut is not trimmed again, so a space just before the ellipsis stays.
    return oneLine.take(CANVAS_SINGLE_LINE_TEXT_LIMIT) + "..."
}

/**
 * Lays out one line as icon, tool name and summary. The name sits in a column whose width is
 * clamped between 80dp and 120dp, and the summary fills whatever width is left. Only the summary
 * is flattened by toCanvasSingleLineText.
 */
@Composable
fun CanvasToolSummaryRow(
    toolName: String,
    summary: String,
    semanticDescription: String,
    leadingIcon: ImageVector,
    titleColor: Color,
    summaryColor: Color,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val iconPainter = rememberVectorPainter(image = leadingIcon)
    val titleStyle = MaterialTheme.typography.labelMedium.copy(color = titleColor)
    val summaryStyle = MaterialTheme.typography.bodySmall.copy(color = summaryColor)
    // Keyed on summary, so the flattening reruns only when the summary text changes, not on every
    // recomposition.
    val normalizedSummary = remember(summary) { summary.toCanvasSingleLineText() }
    val interactionSource = remember { MutableInteractionSource() }
    // With onClick the whole row becomes a button with a bounded ripple. Without it the row only
    // carries semanticDescription, which in both cases is the only text accessibility services
    // get.
    val clickableModifier =
        if (onClick != null) {
            Modifier
                .semantics {
                    contentDescription = semanticDescription
                    role = Role.Button
                }
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(),
                    role = Role.Button,
                    onClick = onClick
                )
        } else {
            Modifier.semantics { contentDescription = semanticDescription }
        }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .then(clickableModifier)
    ) {
        // The width is kept at one pixel or more, so a zero-width measurement pass still yields a
        // positive width.
        val totalWidthPx = with(density) { maxWidth.roundToPx().coerceAtLeast(1) }
        val topPaddingPx = with(density) { 4.dp.roundToPx() }

        val iconSizePx = with(density) { 16.dp.roundToPx().toFloat() }
        val gapPx = with(density) { 8.dp.roundToPx().toFloat() }
        val midGapPx = with(density) { 8.dp.roundToPx().toFloat() }
        val toolNameMinWidthPx = with(density) { 80.dp.roundToPx() }
        val toolNameMaxWidthPx = with(density) { 120.dp.roundToPx() }

        // This first measurement has no width constraint and only gives the name's natural width.
        // That width picks the column size; the result is never drawn.
        val titlePreMeasure =
            remember(toolName, titleStyle, textMeasurer) {
                textMeasurer.measure(
                    text = AnnotatedString(toolName),
                    style = titleStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        // Example at density 2: a name measuring 100px is raised to 160px (80dp), and one
        // measuring 300px is capped at 240px (120dp).
        val toolNameWidthPx =
            titlePreMeasure.size.width
                .coerceAtLeast(toolNameMinWidthPx)
                .coerceAtMost(toolNameMaxWidthPx)

        // The name is measured again inside the chosen column width, so names wider than 120dp end
        // in an ellipsis. It is keyed on toolNameWidthPx so it re-measures when the column width
        // changes.
        val titleLayout =
            remember(toolName, titleStyle, textMeasurer, toolNameWidthPx) {
                textMeasurer.measure(
                    text = AnnotatedString(toolName),
                    style = titleStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    constraints =
                        Constraints(maxWidth = toolNameWidthPx)
                )
            }

        // Example at density 2 in an 800px row with a 160px name column: 800 - 32 - 16 - 160 - 16
        // = 576px for the summary. On very narrow rows the value stops at 0.
        val summaryMaxWidthPx =
            (totalWidthPx - iconSizePx.toInt() - gapPx.toInt() - toolNameWidthPx -
                    midGapPx.toInt()).coerceAtLeast(0)
        val summaryLayout =
            remember(normalizedSummary, summaryStyle, textMeasurer, summaryMaxWidthPx) {
                textMeasurer.measure(
                    text = AnnotatedString(normalizedSummary),
                    style = summaryStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    constraints =
                        Constraints(maxWidth = summaryMaxWidthPx)
                )
            }

        // The height is the tallest of the icon, the title line and the summary line, so each can
        // be centered inside it.
        val contentHeightPx =
            maxOf(iconSizePx.toInt(), titleLayout.size.height, summaryLayout.size.height)

        Canvas(
            modifier =
                Modifier.fillMaxWidth()
                    .height(with(density) { (topPaddingPx + contentHeightPx).toDp() })
        ) {
            // Already includes the top padding, so it is an absolute y inside the canvas rather
            // than an offset within the content area.
            val iconTopOffset =
                topPaddingPx +
                    ((contentHeightPx - iconSizePx) / 2f)
            val contentLeft = 0f
            val contentTop = topPaddingPx.toFloat()
            val iconLeft = contentLeft

            // contentTop minus topPaddingPx cancels to zero, so the vertical shift is just
            // iconTopOffset.
            translate(
                left = iconLeft,
                top = contentTop - topPaddingPx + iconTopOffset
            ) {
                with(iconPainter) {
                    // The vector painter is scaled to the 16dp icon size and tinted with
                    // titleColor at 70% alpha.
                    draw(
                        size = androidx.compose.ui.geometry.Size(iconSizePx, iconSizePx),
                        colorFilter =
                            ColorFilter.tint(titleColor.copy(alpha = 0.7f))
                    )
                }
            }

            val titleLeft = contentLeft + iconSizePx + gapPx
            val titleTop =
                contentTop +
                    ((contentHeightPx - titleLayout.size.height) / 2f)
            drawText(
                textLayoutResult = titleLayout,
                topLeft = Offset(x = titleLeft, y = titleTop)
            )

            // The summary starts after the clamped column width, not after the measured name. This
            // keeps summaries aligned across rows whose names fall in the same clamp, for example
            // all names narrower than 80dp.
            val summaryLeft = titleLeft + toolNameWidthPx + midGapPx
            val summaryTop =
                contentTop +
                    ((contentHeightPx - summaryLayout.size.height) / 2f)
            drawText(
                textLayoutResult = summaryLayout,
                topLeft = Offset(x = summaryLeft, y = summaryTop)
            )
        }
    }
}

/**
 * Draws an indent arrow, a check or cross chosen by isSuccess, a one-line summary and, when
 * onCopyClick is given, a copy icon with its own tap target at the right edge.
 */
@Composable
fun CanvasToolResultRow(
    summary: String,
    isSuccess: Boolean,
    semanticDescription: String,
    modifier: Modifier = Modifier,
    emphasizeSummary: Boolean = false,
    onClick: (() -> Unit)? = null,
    onCopyClick: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()

    val leadingPainter = rememberVectorPainter(image = Icons.Default.SubdirectoryArrowRight)
    val iconImage = if (isSuccess) Icons.Default.Check else Icons.Default.Close
    val statusPainter = rememberVectorPainter(image = iconImage)
    val copyPainter = rememberVectorPainter(image = Icons.Default.ContentCopy)

    // Summary color is onSurface at 80% alpha on success and error at 80% on failure. The leading
    // and status tints below follow the same success and failure split.
    val summaryStyle =
        MaterialTheme.typography.bodySmall.copy(
            color = if (isSuccess) {
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
            } else {
                MaterialTheme.colorScheme.error.copy(alpha = 0.8f)
            }
        )

    val leadingTint =
        if (isSuccess) {
            MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
        } else {
            MaterialTheme.colorScheme.error.copy(alpha = 0.7f)
        }

    val statusTint =
        if (isSuccess) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.error
        }

    val copyTint = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)

    // Separate interaction sources keep a press on the copy button from rippling the whole row,
    // and a row press from rippling the copy button.
    val rowInteractionSource = remember { MutableInteractionSource() }
    val csrCopyInteractionSource = remember { MutableInteractionSource() }

    // The ripple is attached through indication on the shared interaction source while clickable
    // gets indication = null, so the ripple is drawn only once. The copy button below uses the
    // same pattern.
    val csrBaseModifier =
        if (onClick != null) {
            Modifier
                .semantics {
                    contentDescription = semanticDescription
                    role = Role.Button
                }
                        .indication(
                    interactionSource = rowInteractionSource,
                    indication = ripple()
                )
                        .clickable(
                    interactionSource = rowInteractionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onClick
                )
        } else {
            Modifier.semantics { contentDescription = semanticDescription }
        }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .then(csrBaseModifier)
    ) {
        val totalWidthPx = with(density) { maxWidth.roundToPx().coerceAtLeast(1) }
        val leadingPaddingPx = with(density) { 24.dp.roundToPx() }
        val trailingPaddingPx = with(density) { 16.dp.roundToPx() }
        val topPaddingPx = with(density) { 2.dp.roundToPx() }

        val leadingIconSizePx = with(density) { 18.dp.roundToPx().toFloat() }
        val statusIconSizePx = with(density) { 14.dp.roundToPx().toFloat() }
        val iconGapPx = with(density) { 8.dp.roundToPx().toFloat() }

        // Width reserved for the copy button; zero when copying is unavailable.
        val copyButtonSizePx = if (onCopyClick != null) with(density) { 24.dp.roundToPx() } else 0
        val copyIconSizePx = with(density) { 14.dp.roundToPx().toFloat() }

        // Subtracts the side paddings, both icons, two gaps and the copy slot. Example at density
        // 2 in 800px: 800 - 48 - 32 - 36 - 16 - 28 - 16 - 48 = 576px, or 624px without a copy
        // button.
        val textMaxWidthPx =
            (totalWidthPx - leadingPaddingPx - trailingPaddingPx - leadingIconSizePx.toInt() -
                iconGapPx.toInt() - statusIconSizePx.toInt() - iconGapPx.toInt() -
                copyButtonSizePx).coerceAtLeast(0)

        // The summary is measured as given, without toCanvasSingleLineText. maxLines = 1 lays out
        // only a single line and ellipsizes it.
        val summaryLayout =
            remember(summary, summaryStyle, textMeasurer, textMaxWidthPx) {
                textMeasurer.measure(
                    text = AnnotatedString(summary),
                    style = summaryStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    constraints =
                        Constraints(maxWidth = textMaxWidthPx)
                )
            }

        // The copy slot width also counts as a height, so when a copy button is present the row is
        // at least 24dp tall for its touch target.
        val contentHeightPx =
            maxOf(
                leadingIconSizePx.toInt(),
                statusIconSizePx.toInt(),
                summaryLayout.size.height,
                copyButtonSizePx
            )

        // The copy slot's left edge, measured from the right side. Example: 800 - 32 - 48 = 720px.
        // The drawn icon and the overlay box both use it, so the tap area matches the icon.
        val actualCopyLeftPx = totalWidthPx - trailingPaddingPx - copyButtonSizePx

        // Stacks the Canvas with an overlay box for the copy tap target. Its height adds the 2dp
        // top padding above and below the content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(density) { (contentHeightPx + topPaddingPx * 2).toDp() })
        ) {
            Canvas(
                modifier = Modifier.fillMaxWidth().fillMaxHeight()
            ) {
                val top = topPaddingPx.toFloat()
                val leadingIconLeft = leadingPaddingPx.toFloat()
                val leadingIconTop =
                    top +
                        ((contentHeightPx - leadingIconSizePx) / 2f)
                translate(left = leadingIconLeft, top = leadingIconTop) {
                    with(leadingPainter) {
                        draw(
                            size =
                                androidx.compose.ui.geometry.Size(
                                    leadingIconSizePx,
                                    leadingIconSizePx
                                ),
                            colorFilter = ColorFilter.tint(leadingTint)
                        )
                    }
                }

                val statusLeft = leadingIconLeft + leadingIconSizePx + iconGapPx
                val statusTop =
                    top +
                        ((contentHeightPx - statusIconSizePx) / 2f)
                translate(left = statusLeft, top = statusTop) {
                    with(statusPainter) {
                        draw(
                            size =
                                androidx.compose.ui.geometry.Size(
                                    statusIconSizePx,
                                    statusIconSizePx
                                ),
                            colorFilter = ColorFilter.tint(statusTint)
                        )
                    }
                }

                val summaryLeft = statusLeft + statusIconSizePx + iconGapPx
                val summaryTop = top + ((contentHeightPx - summaryLayout.size.height) / 2f)
                drawText(
                    textLayoutResult = summaryLayout,
                    topLeft = Offset(x = summaryLeft, y = summaryTop)
                )

                // The icon is centered in its slot. Example: 720 + (48 - 28) / 2 = 730px.
                if (onCopyClick != null) {
                    val copyIconOffsetX =
                        actualCopyLeftPx +
                            ((copyButtonSizePx - copyIconSizePx) / 2f)
                    val copyIconOffsetY =
                        top + ((contentHeightPx - copyIconSizePx) / 2f)
                    translate(left = copyIconOffsetX, top = copyIconOffsetY) {
                        with(copyPainter) {
                            draw(
                                size =
                                    androidx.compose.ui.geometry.Size(
                                        copyIconSizePx,
                                        copyIconSizePx
                                    ),
                                colorFilter = ColorFilter.tint(copyTint)
                            )
                        }
                    }
                }
            }

            // The overlay gives the copy action its own clickable area, button role and
            // description (semanticDescription followed by ", copy"), which the drawn icon cannot
            // have. Its ripple is unbounded.
            if (onCopyClick != null && copyButtonSizePx > 0) {
                Box(
                    modifier = Modifier
                        .offset(x = with(density) { actualCopyLeftPx.toDp() })
                        .width(with(density) { copyButtonSizePx.toDp() })
                        .fillMaxHeight()
                        .semantics {
                            contentDescription = "${semanticDescription}, copy"
                            role = Role.Button
                        }
                        .indication(
                            interactionSource = csrCopyInteractionSource,
                            indication = ripple(bounded = false)
                        )
                        .clickable(
                            interactionSource = csrCopyInteractionSource,
                            indication = null,
                            role = Role.Button,
                            onClick = onCopyClick
                        )
                )
            }
        }
    }
}

/**
 * Draws wrapping text inside a rounded, bordered card. The card spans the full width and has 4dp
 * of space above and below it.
 */
@Composable
fun CanvasStatusCard(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    borderColor: Color,
        modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val textStyle = MaterialTheme.typography.bodySmall.copy(color = textColor)

    BoxWithConstraints(
        modifier = modifier.fillMaxWidth()
    ) {
        val containerWidthPx = with(density) { maxWidth.roundToPx().coerceAtLeast(1) }
        val horizontalPaddingPx = with(density) { 12.dp.roundToPx() }
        val verticalPaddingPx = with(density) { 12.dp.roundToPx() }
        val cornerRadiusPx = with(density) { 8.dp.toPx() }
        val borderWidthPx = with(density) { 1.dp.toPx() }
        val outerVerticalPaddingPx = with(density) { 4.dp.roundToPx() }

        // There is no maxLines here, so the text wraps to as many lines as the width minus both
        // 12dp paddings allows. Example at density 2: 800 - 48 = 752px.
        val textLayout =
            remember(text, textStyle, textMeasurer, containerWidthPx, horizontalPaddingPx) {
                textMeasurer.measure(
                    text = AnnotatedString(text),
                    style = textStyle,
                    constraints = Constraints(maxWidth = (containerWidthPx - horizontalPaddingPx * 2).coerceAtLeast(0))
                )
            }
        // The card's height is the wrapped text plus 12dp above and below. The canvas adds the
        // outer 4dp on each side.
        val contentHeightPx = textLayout.size.height + verticalPaddingPx * 2

        Canvas(
            modifier =
                Modifier.fillMaxWidth()
                    .height(with(density) { (contentHeightPx + outerVerticalPaddingPx * 2).toDp() })
        ) {
            val left = 0f
            val top = outerVerticalPaddingPx.toFloat()
            val right = size.width
            val bottom = top + contentHeightPx

            // The fill is painted first and the border second, so the stroke is not covered. A
            // stroke is centered on the rectangle's edge, so half of its width lies outside the
            // fill.
            drawRoundRect(
                color = backgroundColor,
                topLeft = Offset(x = left, y = top),
                size = Size(width = right - left, height = bottom - top),
                cornerRadius = CornerRadius(x = cornerRadiusPx, y = cornerRadiusPx)
            )

            drawRoundRect(
                color = borderColor,
                topLeft = Offset(x = left, y = top),
                size = Size(width = right - left, height = bottom - top),
                cornerRadius = CornerRadius(x = cornerRadiusPx, y = cornerRadiusPx),
                style = Stroke(width = borderWidthPx)
            )

            // The text is placed relative to the card's top-left corner, which already sits below
            // the outer padding.
            drawText(
                textLayoutResult = textLayout,
                topLeft =
                    Offset(x = left + horizontalPaddingPx, y = top + verticalPaddingPx)
            )
        }
    }
}

/**
 * Draws a short rounded accent bar in the error color followed by one ellipsized line of warning
 * text.
 */
@Composable
fun CanvasWarningStatusRow(
    summaryText: String,
        modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()

    val accentColor = MaterialTheme.colorScheme.error.copy(alpha = 0.7f)
    val summaryStyle =
        MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error.copy(alpha = 0.9f))
    val summaryInteractionSource = remember { MutableInteractionSource() }

    // The row becomes clickable only when onClick is given. Unlike the other rows, it sets only a
    // button role and no content description.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .then(
                onClick?.let {
                    Modifier
                            .semantics { role = Role.Button }
                            .clickable(
                            interactionSource = summaryInteractionSource,
                            indication = ripple(),
                            role = Role.Button,
                            onClick = it
                        )
                } ?: Modifier
            )
    ) {
        val containerWidthPx = with(density) { maxWidth.roundToPx().coerceAtLeast(1) }
        val accentWidthPx = with(density) { 2.dp.toPx() }
        val accentHeightPx = with(density) { 16.dp.toPx() }
        val gapPx = with(density) { 8.dp.roundToPx().toFloat() }
        val verticalPaddingPx = with(density) { 6.dp.roundToPx() }
        // The radius is far larger than the 2dp by 16dp bar, so its ends are rounded as far as the
        // bar's size allows.
        val cornerRadiusPx = with(density) { 999.dp.toPx() }
        // Example at density 2 in 800px: 800 - 4 - 16 = 780px for the text.
        val textMaxWidthPx = (containerWidthPx - accentWidthPx.toInt() - gapPx.toInt()).coerceAtLeast(0)

        val summaryLayout =
            remember(summaryText, summaryStyle, textMeasurer, textMaxWidthPx) {
                textMeasurer.measure(
                    text = AnnotatedString(summaryText),
                    style = summaryStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    constraints = Constraints(maxWidth = textMaxWidthPx)
                )
            }

        // The row is at least as tall as the 16dp bar, even when the text line is shorter.
        val contentHeightPx = maxOf(accentHeightPx.toInt(), summaryLayout.size.height)

        Canvas(
            modifier =
                Modifier.fillMaxWidth()
                    .height(with(density) { (verticalPaddingPx * 2 + contentHeightPx).toDp() })
        ) {
            val top = verticalPaddingPx.toFloat()
            val accentLeft = 0f
            // The bar is centered vertically within the content height, the same way the text is
            // centered below.
            val accentTop = top + ((contentHeightPx - accentHeightPx) / 2f)
            drawRoundRect(
                color = accentColor,
                topLeft = Offset(x = accentLeft, y = accentTop),
                size = Size(width = accentWidthPx, height = accentHeightPx),
                cornerRadius = CornerRadius(x = cornerRadiusPx, y = cornerRadiusPx)
            )

            val textLeft = accentLeft + accentWidthPx + gapPx
            val textTop = top + ((contentHeightPx - summaryLayout.size.height) / 2f)
            drawText(
                textLayoutResult = summaryLayout,
                topLeft = Offset(x = textLeft, y = textTop)
            )
        }
    }
}
