/*
 * Turns one stream group of markdown chunks into nodes in a shared Compose state list, holding
 * HTML breaks back in a shared counter so they can fold into neighbouring text. invoke handles
 * breaks and horizontal rules directly, and for other groups picks a container node: either the
 * last node, when merging or continuing after a rollback, or a new one. It then either splits the
 * stream into inline groups that become child nodes, or appends raw chunks to the block through
 * BatchNodeUpdater. XML block streams are shared and recorded by node index, and the break counter
 * is cleared once a non-break group ends.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ai.assistance.operit.util.markdown.MarkdownNode
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamGroup
import com.ai.assistance.operit.util.stream.share
import com.ai.assistance.operit.util.streamnative.nativeMarkdownSplitByInlineStringWithInitialContent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Holds state that outlives a single group; the break count is a Ref so each invocation and the
 * caller see the same value.
 */
class StreamGroupCollector(
    private val nodes: SnapshotStateList<MarkdownNode>,
    private val pendingHtmlBreakCount: Ref.IntRef,
    private val batchUpdater: BatchNodeUpdater,
    private val rollbackPrefix: String?,
    private val scope: CoroutineScope,
    private val xmlNodeStreams: SnapshotStateMap<Int, Stream<String>>
) {
    suspend operator fun invoke(group: StreamGroup<MarkdownProcessorType>) {
        val tag = group.tag ?: MarkdownProcessorType.PLAIN_TEXT

        if (tag == MarkdownProcessorType.HTML_BREAK) {
            if (nodes.lastOrNull().canMergeWithHtmlBreak()) {
                // Breaks after a mergeable node are only counted, capped at 2, so three breaks in
                // a row leave the count at 2.
                pendingHtmlBreakCount.element = (pendingHtmlBreakCount.element + 1).coerceAtMost(2)
            } else {
                // Otherwise the break becomes its own node at once.
                appendHtmlBreakNode(nodes)
                batchUpdater.requestUpdate()
            }
            return
        }

        if (tag == MarkdownProcessorType.HORIZONTAL_RULE) {
            // Pending breaks are flushed before the rule so they keep their order relative to it.
            if (pendingHtmlBreakCount.element > 0) {
                appendHtmlBreakNode(nodes, pendingHtmlBreakCount.element)
            }
            nodes.add(MarkdownNode(tag, "---"))
            batchUpdater.requestUpdate()
            pendingHtmlBreakCount.element = 0
            return
        }

        val isBlockLatex = tag == MarkdownProcessorType.BLOCK_LATEX
        // Block LaTeX is collected as plain text and swapped for a BLOCK_LATEX node at the end, so
        // its content also goes through inline splitting.
        val processedTag = if (isBlockLatex) MarkdownProcessorType.PLAIN_TEXT else tag
        val shouldSplitInline =
            processedTag != MarkdownProcessorType.CODE_BLOCK &&
                processedTag != MarkdownProcessorType.BLOCK_LATEX &&
                processedTag != MarkdownProcessorType.TABLE &&
                processedTag != MarkdownProcessorType.XML_BLOCK

        // With a rollback prefix, no pending breaks and a last node of the same type, the stream
        // continues that node instead of starting a new one.
        val rollbackMatches =
            rollbackPrefix != null &&
                !isBlockLatex &&
                pendingHtmlBreakCount.element == 0 &&
                nodes.lastOrNull()?.type == processedTag
        // Pending breaks before plain text that follows a mergeable node are carried into the text
        // through the line-break state rather than emitted as a separate node.
        val mergeWithPrevious =
            (pendingHtmlBreakCount.element > 0 &&
                processedTag == MarkdownProcessorType.PLAIN_TEXT &&
                !isBlockLatex &&
                nodes.lastOrNull().canMergeWithHtmlBreak()) ||
                rollbackMatches
        if (pendingHtmlBreakCount.element > 0 && !mergeWithPrevious) {
            appendHtmlBreakNode(nodes, pendingHtmlBreakCount.element)
            batchUpdater.requestUpdate()
            pendingHtmlBreakCount.element = 0
        }

        val containerNode =
            if (mergeWithPrevious) {
                nodes.last()
            } else {
                MarkdownNode(processedTag).also {
                    nodes.add(it)
                    batchUpdater.requestUpdate()
                }
            }
        // Both branches leave the container last: a merged node already was, and a new one was
        // just appended.
        val containerNodeIndex = nodes.lastIndex

        val sourceStream =
            if (processedTag == MarkdownProcessorType.XML_BLOCK) {
                // The shared stream is both stored in xmlNodeStreams and collected below.
                group.stream.share(scope, Int.MAX_VALUE)
            } else {
                group.stream
            }

        if (processedTag == MarkdownProcessorType.XML_BLOCK) {
            xmlNodeStreams[containerNodeIndex] = sourceStream
            batchUpdater.requestUpdate()
        }

        if (shouldSplitInline) {
            // appendInlineChunk returns the next state, so the pending break count threads through
            // every chunk of every inline group.
            var pendingLineBreakState = PendingLineBreakState(pendingHtmlBreakCount.element)
            val initialPrefixContent =
                if (rollbackMatches) {
                    containerNode.content.toString()
                } else {
                    ""
                }
            // When continuing a rolled-back node, its existing text seeds the splitter so inline
            // parsing resumes from it.
            sourceStream
                .nativeMarkdownSplitByInlineStringWithInitialContent(200L, null, initialPrefixContent)
                .collect { inlineGroup ->
                    val inlineTag = inlineGroup.tag ?: MarkdownProcessorType.PLAIN_TEXT
                    val isInlineLatex = inlineTag == MarkdownProcessorType.INLINE_LATEX
                    val typeToUse = if (isInlineLatex) MarkdownProcessorType.PLAIN_TEXT else inlineTag

                    var targetChild: MarkdownNode? = null
                    // The child node is created or reused lazily on the first chunk and cached in
                    // targetChild, so an inline group with no chunks adds no child; merged plain
                    // text reuses a trailing plain-text child.
                    inlineGroup.stream.collect { chunk ->
                        pendingLineBreakState =
                            appendInlineChunk(
                                containerNode = containerNode,
                                resolveTargetChild = {
                                    targetChild
                                        ?: (
                                            if (mergeWithPrevious &&
                                                typeToUse == MarkdownProcessorType.PLAIN_TEXT &&
                                                containerNode.children.lastOrNull()?.type ==
                                                MarkdownProcessorType.PLAIN_TEXT
                                            ) {
                                                containerNode.children.last()
                                            } else {
                                                MarkdownNode(typeToUse)
                                                    .also { containerNode.children.add(it) }
                                            }
                                        )
                                            .also { targetChild = it }
                                },
                                rawChunk = chunk,
                                pendingLineBreakState = pendingLineBreakState
                            )
                        batchUpdater.requestUpdate()
                    }
                    val resolvedTarget = targetChild
                    // Inline LaTeX is collected as plain text, then swapped for a LaTeX node
                    if (isInlineLatex && resolvedTarget != null) {
                        val latexContent = resolvedTarget.content.toString()
                        val newNode = MarkdownNode(MarkdownProcessorType.INLINE_LATEX, latexContent)
                        // If the child is no longer in the list, idx is -1 and no swap happens.
                        val idx = containerNode.children.lastIndexOf(resolvedTarget)
                        if (idx != -1) {
                            containerNode.children[idx] = newNode
                            batchUpdater.requestStructuralUpdate()
                        }
                    }
                    // A plain-text child that is blank after trimAll is removed, but only while it
                    // is still the last child.
                    if (resolvedTarget != null &&
                        resolvedTarget.content.toString().trimAll().isEmpty() &&
                        inlineTag == MarkdownProcessorType.PLAIN_TEXT
                    ) {
                        val lastIdx = containerNode.children.lastIndex
                        if (lastIdx >= 0 && containerNode.children[lastIdx] == resolvedTarget) {
                            containerNode.children.removeAt(lastIdx)
                            batchUpdater.requestStructuralUpdate()
                        }
                    }
                }
        } else {
            sourceStream.collect { chunk ->
                batchUpdater.appendBlockChunk(containerNode, chunk)
            }
        }

        if (isBlockLatex) {
            val latexContent = containerNode.content.toString()
            val newNode = MarkdownNode(MarkdownProcessorType.BLOCK_LATEX, latexContent)
            // The container is replaced by index, since the node kept in containerNode is a
            // plain-text node.
            nodes[containerNodeIndex] = newNode
            batchUpdater.requestStructuralUpdate()
        }
        // Any pending breaks were either flushed or merged into this group, so the counter starts
        // fresh for the next group.
        pendingHtmlBreakCount.element = 0
    }
}
