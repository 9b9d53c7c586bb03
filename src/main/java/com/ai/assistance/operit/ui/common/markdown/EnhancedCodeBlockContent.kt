/*
 * Renders a code block as a vertical column of lines, each drawn by CachedCodeLine with the
 * block's language and a shared cache of highlighted text. The wrap flag sets the width of both
 * the column and each line. When it is on, lines fill the available width. When it is off, lines
 * take their natural width with no upper bound, so a surrounding scroll container can scroll them
 * sideways. Each line's measured pixel height is written into the shared snapshot map under its
 * index, and the wrap flag is read during composition, so toggling it recomposes the content.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * This class only ever writes entries into codeLineHeightsPx and never removes them, so after the
 * list shrinks, indices past its end keep their last recorded heights.
 */
class EnhancedCodeBlockContent(private val autoWrapEnabled: MutableState<Boolean>, private val codeLines: List<String>, private val codeLineHeightsPx: SnapshotStateMap<Int, Int>, private val language: String, private val lineCache: Map<String, AnnotatedString>) {
    @Composable
    operator fun invoke() {
                    // Padding is applied before the width modifier, so with wrapping off the
                    // unbounded wrapContentWidth lets the padded column grow wider than its
                    // parent's maximum width.
                    Column(
                            modifier =
                                    Modifier.padding(
                                                                                                                                        start =
                                                                                            0.dp,
                                                                                            top =
                                                                                                    8.dp,
                                                                                            end = 8.dp,
                                                                                            bottom =
                                                                                                    0.dp
                                                                                    )
                                                                                    .then(
                                                                                            if (autoWrapEnabled
                                                                                                            .value
                                                                                            )
                                                        Modifier // For wrapping text, content should
                                                        // fill the width of the
                                                        // scrollable container
                                                        else Modifier.wrapContentWidth(
                                                                        unbounded =
                                                                                true
                                                                )
                                                )
                    ) {
                        codeLines.forEachIndexed { index, line ->
                            // Keyed by position and content so each line keeps its own state
                            key("$index:${line.hashCode()}") {
                                // Spacers go only between lines, so n lines get n-1 gaps of 4dp.
                                // For example, 3 lines add 8dp in total, and an empty list draws
                                // only the padded column.
                                if (index > 0) {
                                    Spacer(modifier = Modifier.height(4.dp))
                                }
                                // The onSizeChanged modifier sits on the line itself, so the
                                // recorded height excludes the 4dp spacer above it. The callback
                                // is remembered per map and index, so the same lambda is reused
                                // across recompositions instead of being reallocated.
                                CachedCodeLine(
                                        line = line,
                                        language = language,
                                        lineIndex = index,
                                        lineCache = lineCache,
                                        autoWrapEnabled = autoWrapEnabled.value,
                                        modifier =
                                                (if (autoWrapEnabled.value) {
                                                            // With wrapping on, the line is limited to the
                                                            // column width, so long text breaks onto several
                                                            // visual rows and its recorded height grows.
                                                            Modifier.fillMaxWidth()
                                                        } else {
                                                            // With wrapping off, the line measures at its full
                                                            // unbroken length, even beyond the parent's
                                                            // constraints.
                                                            Modifier.wrapContentWidth(unbounded = true)
                                                        })
                                                .onSizeChanged(
                                                        remember(codeLineHeightsPx, index) {
                                                            { size: IntSize ->
                                                                // Record the measured height of this line
                                                                codeLineHeightsPx[index] = size.height
                                                            }
                                                        }
                                                )
                                )
                            }
                        }
                    }
    }
}
