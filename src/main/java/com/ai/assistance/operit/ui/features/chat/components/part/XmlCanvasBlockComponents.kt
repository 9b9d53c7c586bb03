/*
 * Paints chat-block widgets straight onto a Canvas: an expandable header row with a rotating
 * chevron and an optional shimmering title, a faded vertical guide rail, a wrapped text block with
 * an optional tinted box, and a rounded pill label. The text-bearing composables measure their
 * text with a TextMeasurer, derive whole-pixel sizes from the result plus fixed dp paddings, and
 * give their Canvas an explicit height (and width for the pill) before drawing shapes and the
 * laid-out text at computed pixel offsets. Measurements are remembered and redone only when their
 * key inputs change. The composables share no state and can be used independently.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * Full-width clickable header whose expanded state belongs to the caller through onClick.
 * rotationDegrees defaults to 90 when expanded and 0 otherwise, but an animated value can be
 * passed instead. A non-null shimmerShiftPx selects the shimmer drawing path. titleAlpha scales
 * titleColor's own alpha, so 0.5 on a 0.8-alpha color gives 0.4.
 */
@Composable
fun CanvasExpandableHeaderRow(
    title: String,
    semanticDescription: String,
    expanded: Boolean,
    titleColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    rotationDegrees: Float = if (expanded) 90f else 0f,
    shimmerShiftPx: Float? = null,
    titleAlpha: Float = 1f
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val chevronPainter = rememberVectorPainter(image = Icons.AutoMirrored.Filled.KeyboardArrowRight)
    val interactionSource = remember { MutableInteractionSource() }
    val iconTint = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
    val shimmerHighlight = MaterialTheme.colorScheme.primary.copy(alpha = 0.95f)
    val titleStyle = MaterialTheme.typography.labelMedium.copy(
        color = titleColor.copy(alpha = titleColor.alpha * titleAlpha)
    )

    // Canvas-drawn text exposes nothing to accessibility services, so the title and
    // semanticDescription are supplied here as content and state descriptions.
    val interactionModifier = modifier
        .fillMaxWidth()
        .semantics {
            contentDescription = title
            stateDescription = semanticDescription
            role = Role.Button
        }
        .clickable(
            interactionSource = interactionSource,
            indication = ripple(),
            role = Role.Button,
            onClick = onClick
        )

    BoxWithConstraints(
        modifier = interactionModifier
    ) {
        // Example at density 2 with a 300px row: the icon takes 40px and the gap 8px, leaving
        // 252px for the title; the coercions keep both values non-negative on very narrow rows.
        val rowWidthPx = with(density) { maxWidth.roundToPx().coerceAtLeast(1) }
        val iconSizePx = with(density) { 20.dp.roundToPx() }
        val iconGapPx = with(density) { 4.dp.roundToPx() }
        val availableTextWidthPx = (rowWidthPx - iconSizePx - iconGapPx).coerceAtLeast(0)

        // Keyed on the available width, so a resize remeasures and re-ellipsizes the single title
        // line.
        val measuredTitle = remember(title, titleStyle, textMeasurer, availableTextWidthPx) {
            textMeasurer.measure(
                text = AnnotatedString(title),
                style = titleStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                constraints = Constraints(maxWidth = availableTextWidthPx)
            )
        }
        // The row is as tall as the taller of icon and title, so with a 40px icon and a 32px title
        // the row is 40px and the title is centered 4px down.
        val rowHeightPx = maxOf(iconSizePx, measuredTitle.size.height)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(density) { rowHeightPx.toDp() })
        ) {
            Canvas(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
                val iconSize = iconSizePx.toFloat()
                val iconTop = (rowHeightPx - iconSize) / 2f
                // The pivot is the chevron's center in row coordinates, which after the translate
                // is where the icon is drawn, so a 90 degree rotation turns the right arrow
                // downward in place rather than swinging it off its spot.
                withTransform({
                    rotate(
                        degrees = rotationDegrees,
                        pivot = Offset(iconSize / 2f, iconTop + iconSize / 2f)
                    )
                    translate(top = iconTop)
                }) {
                    // The vector painter fills a square of iconSize at the translated origin,
                    // tinted with the primary color at 70% alpha.
                    with(chevronPainter) {
                        draw(
                            size = Size(iconSize, iconSize),
                            colorFilter = ColorFilter.tint(iconTint)
                        )
                    }
                }

                // The title starts just after the icon and the gap and is centered vertically in
                // the row.
                val titleLeft = iconSize + iconGapPx
                val titleTop = (rowHeightPx - measuredTitle.size.height) / 2f
                val titleOffset = Offset(titleLeft, titleTop)

                if (shimmerShiftPx != null) {
                    // Offscreen layer so the SrcAtop gradient only tints the title glyphs.
                    drawIntoCanvas { canvas ->
                        canvas.saveLayer(
                            Rect(
                                offset = titleOffset,
                                size = Size(
                                    width = measuredTitle.size.width.toFloat(),
                                    height = measuredTitle.size.height.toFloat()
                                )
                            ),
                            Paint()
                        )
                        // The title is drawn into the layer first so its glyph pixels become the
                        // destination that the SrcAtop fill below paints onto.
                        drawText(
                            textLayoutResult = measuredTitle,
                            topLeft = titleOffset
                        )

                        // The gradient spans 280px centered on titleLeft + shimmerShiftPx, running
                        // diagonally from the title's top to its bottom; a shift of 0 puts the
                        // bright center on the title's left edge, and larger shifts move it right.
                        // These are raw pixels, not scaled by density.
                        val shimmerWidth = 140f
                        val shimmerBrush = Brush.linearGradient(
                            colors = listOf(
                                titleColor.copy(alpha = 0.2f),
                                shimmerHighlight,
                                titleColor.copy(alpha = 0.2f)
                            ),
                            start = Offset(titleLeft + shimmerShiftPx - shimmerWidth, titleTop),
                            end = Offset(titleLeft + shimmerShiftPx + shimmerWidth, titleTop + measuredTitle.size.height)
                        )
                        // SrcAtop paints the gradient only where glyphs already have coverage and
                        // keeps their alpha, so the letters take the gradient colors while the
                        // space between them stays empty.
                        drawRect(
                            brush = shimmerBrush,
                            topLeft = titleOffset,
                            size = Size(
                                width = measuredTitle.size.width.toFloat(),
                                height = measuredTitle.size.height.toFloat()
                            ),
                            blendMode = BlendMode.SrcAtop
                        )
                        // Restoring composites the layer back onto the canvas and must pair with
                        // the saveLayer above.
                        canvas.restore()
                    }
                } else {
                    drawText(
                        textLayoutResult = measuredTitle,
                        topLeft = titleOffset
                    )
                }
            }
        }
    }
}

/**
 * Draws a 1dp rail inset by indentStart dp, fading in over the top 16% of its height and out over
 * the bottom 16%. It has no height of its own, so the caller's modifier or parent must supply one
 * for the rail to show.
 */
@Composable
fun CanvasIndentedGuide(
    modifier: Modifier = Modifier,
    lineColor: Color,
    indentStart: Int = 10
) {
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = indentStart.dp, top = 1.dp, bottom = 1.dp)
    ) {
        val railWidth = 1.dp.toPx()
        val railBrush = Brush.verticalGradient(
            0.0f to Color.Transparent,
            0.16f to lineColor,
            0.84f to lineColor,
            1.0f to Color.Transparent
        )
        // Offsetting x by half the rail width keeps the rail inside the padded area; the 999
        // corner radius is clamped to the rail's size, which rounds its ends.
        drawRoundRect(
            brush = railBrush,
            topLeft = Offset(x = railWidth / 2f, y = 0f),
            size = Size(width = railWidth, height = size.height),
            cornerRadius = CornerRadius(999f, 999f)
        )
    }
}

/**
 * Wraps text to the available width. When backgroundColor is transparent there is no box and no
 * inner padding, and only the 2dp outer vertical padding remains.
 */
@Composable
fun CanvasFontTextBlock(
    text: String,
    textColor: Color,
    style: TextStyle,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth()
    ) {
        val totalWidthPx = with(density) { maxWidth.roundToPx().coerceAtLeast(1) }
        val verticalPaddingPx = with(density) { 2.dp.roundToPx() }
        val horizontalPaddingPx = if (backgroundColor != Color.Transparent) with(density) { 8.dp.roundToPx() } else 0
        val verticalTextPaddingPx = if (backgroundColor != Color.Transparent) with(density) { 6.dp.roundToPx() } else 0
        val cornerRadiusPx = with(density) { 6.dp.toPx() }

        // textColor is merged into the style inside the cached block, so it is part of the key;
        // horizontalPaddingPx is keyed because it changes the wrap width.
        val measuredText = remember(text, style, textColor, textMeasurer, totalWidthPx, horizontalPaddingPx) {
            val textStyle = style.copy(color = textColor)
            // Example at density 2 with a 300px width and a background: 16px of padding on each
            // side leaves 268px; coerceAtLeast keeps the constraint valid when the padding exceeds
            // the width.
            val contentWidthPx = totalWidthPx - horizontalPaddingPx * 2
            textMeasurer.measure(
                text = AnnotatedString(text),
                style = textStyle,
                constraints = Constraints(maxWidth = contentWidthPx.coerceAtLeast(0))
            )
        }

        // At density 2 a 40px text plus two 12px inner paddings gives a 64px box, and the Canvas
        // adds 4px above and below for a height of 72px.
        val containerHeightPx = measuredText.size.height + verticalTextPaddingPx * 2

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(density) { (containerHeightPx + verticalPaddingPx * 2).toDp() })
        ) {
            val contentTop = verticalPaddingPx.toFloat()

            if (backgroundColor != Color.Transparent) {
                // The copy replaces the background's alpha with 0.18 whatever alpha was passed, so
                // the box is always a light tint.
                drawRoundRect(
                    color = backgroundColor.copy(alpha = 0.18f),
                    topLeft = Offset(0f, contentTop),
                    size = Size(size.width, containerHeightPx.toFloat()),
                    cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
                )
            }

            // The text sits inside the box by the horizontal and inner vertical paddings, which
            // are both zero when there is no background.
            drawText(
                textLayoutResult = measuredText,
                topLeft = Offset(
                    x = horizontalPaddingPx.toFloat(),
                    y = contentTop + verticalTextPaddingPx
                )
            )
        }
    }
}

/**
 * The pill is sized to its single-line text plus 10dp horizontal and 6dp vertical padding, drawn
 * as a fill, then a 1dp border, then the text.
 */
@Composable
fun CanvasPillLabel(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    borderColor: Color,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelSmall.copy(
        color = textColor,
        fontWeight = FontWeight.Medium
    )
    BoxWithConstraints(modifier = modifier) {
        val horizontalPaddingPx = with(density) { 10.dp.roundToPx() }
        val verticalPaddingPx = with(density) { 6.dp.roundToPx() }
        // A 999dp radius is clamped to half the pill's size, which gives fully rounded ends at any
        // height.
        val cornerRadiusPx = with(density) { 999.dp.toPx() }
        val strokeWidthPx = with(density) { 1.dp.toPx() }
        val measuredText = remember(text, labelStyle, textMeasurer) {
            textMeasurer.measure(
                text = AnnotatedString(text),
                style = labelStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // At density 2 a text 60px wide and 28px tall gives a pill of 100 by 52px.
        val pillWidthPx = measuredText.size.width + horizontalPaddingPx * 2
        val pillHeightPx = measuredText.size.height + verticalPaddingPx * 2
        Canvas(
            modifier = Modifier
                .width(with(density) { pillWidthPx.toDp() })
                .height(with(density) { pillHeightPx.toDp() })
        ) {
            drawRoundRect(
                color = backgroundColor,
                cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
            )
            // The border is stroked after the fill so it is not covered by the background.
            drawRoundRect(
                color = borderColor,
                cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx),
                style = Stroke(width = strokeWidthPx)
            )
            drawText(
                textLayoutResult = measuredText,
                topLeft = Offset(
                    x = horizontalPaddingPx.toFloat(),
                    y = verticalPaddingPx.toFloat()
                )
            )
        }
    }
}
