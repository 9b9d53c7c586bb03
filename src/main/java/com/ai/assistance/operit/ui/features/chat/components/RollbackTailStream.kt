/*
 * Delegates every stream operation unchanged to the upstream string stream, while also exposing a
 * fixed rollback prefix given at construction.
 */
package com.ai.assistance.operit.ui.features.chat.components

import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamCollector
import com.ai.assistance.operit.util.stream.StreamRollbackPrefix

internal class RollbackTailStream(
    private val upstream: Stream<String>,
    rollbackPrefix: String
) : Stream<String> by upstream, StreamRollbackPrefix {
    override val rollbackPrefix: String = rollbackPrefix
}
