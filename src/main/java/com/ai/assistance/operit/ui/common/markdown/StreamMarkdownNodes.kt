package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ai.assistance.operit.util.markdown.MarkdownNode
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamRollbackPrefix
import com.ai.assistance.operit.util.streamnative.nativeMarkdownSplitByBlockString
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope

/**
 * Streams a markdown reply into [nodes]: one node per block (inline LaTeX and text as children of
 * text blocks), growing while the reply arrives. XML blocks also publish their text stream in
 * [xmlNodeStreams] under the node's index.
 */
suspend fun collectMarkdownNodes(
    stream: Stream<String>,
    nodes: SnapshotStateList<MarkdownNode>,
    batchUpdater: BatchNodeUpdater = BatchNodeUpdater(),
    xmlNodeStreams: SnapshotStateMap<Int, Stream<String>> = mutableStateMapOf()
) = coroutineScope {
    val collector = StreamGroupCollector(
        nodes = nodes,
        pendingHtmlBreakCount = Ref.IntRef(),
        batchUpdater = batchUpdater,
        rollbackPrefix = (stream as? StreamRollbackPrefix)?.rollbackPrefix,
        scope = this,
        xmlNodeStreams = xmlNodeStreams
    )
    stream.nativeMarkdownSplitByBlockString().collect { group -> collector(group) }
}

/**
 * Counts node changes for the UI: [requestUpdate] for grown text, [requestStructuralUpdate] for
 * replaced or removed nodes. Both counters are snapshot state, so Compose batches the
 * recompositions they cause into frames.
 */
class BatchNodeUpdater {
    var updateCount by mutableIntStateOf(0)
        private set
    var structuralUpdateCount by mutableIntStateOf(0)
        private set

    fun requestUpdate() {
        updateCount++
    }

    fun requestStructuralUpdate() {
        structuralUpdateCount++
        updateCount++
    }

    fun appendBlockChunk(node: MarkdownNode, chunk: String) {
        node.content + chunk
        requestUpdate()
    }
}

/** Line breaks held back (from `<br>` blocks) to put before the next text. */
data class PendingLineBreakState(val count: Int)

/** A break node of [count] line breaks. */
fun appendHtmlBreakNode(nodes: MutableList<MarkdownNode>, count: Int = 1) {
    nodes.add(MarkdownNode(MarkdownProcessorType.HTML_BREAK, "\n".repeat(count.coerceAtLeast(1))))
}

/** Text blocks take held line breaks into their text. */
fun MarkdownNode?.canMergeWithHtmlBreak(): Boolean = this?.type == MarkdownProcessorType.PLAIN_TEXT

/**
 * Appends a chunk of inline text to the block and to its current child, after the held line
 * breaks (only once there is text to put them before). Returns what is still held.
 */
fun appendInlineChunk(
    containerNode: MarkdownNode,
    resolveTargetChild: () -> MarkdownNode,
    rawChunk: String,
    pendingLineBreakState: PendingLineBreakState
): PendingLineBreakState {
    if (rawChunk.isEmpty()) return pendingLineBreakState
    val text = "\n".repeat(pendingLineBreakState.count.coerceAtLeast(0)) + rawChunk
    containerNode.content + text
    resolveTargetChild().content + text
    return PendingLineBreakState(0)
}

/** Trims whitespace, including no-break and zero-width spaces. */
fun String.trimAll(): String = trim { it.isWhitespace() || it == '\u00A0' || it == '\u200B' || it == '\uFEFF' }
