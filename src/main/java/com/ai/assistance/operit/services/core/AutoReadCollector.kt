/*
 * Drains a character stream into the auto-read path, passing each character in stream order to one
 * AutoReadCharCollector that holds the shared buffer, delegate and Ref flags.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.util.stream.Stream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class AutoReadCollector(
    private val stream: Stream<Char>,
    private val autoReadBuffer: StringBuilder,
    private val delegate: MessageProcessingDelegate,
    private val isWaifuModeEnabled: Ref.BooleanRef,
    private val isFirstAutoReadSegment: Ref.BooleanRef,
    private val didStreamAutoRead: Ref.BooleanRef
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // One collector is built per call, so every character of this run goes into the same
        // buffer, and each flush decision sees all text appended so far.
        val collectChar = AutoReadCharCollector(
            autoReadBuffer = autoReadBuffer,
            delegate = delegate,
            isWaifuModeEnabled = isWaifuModeEnabled,
            isFirstAutoReadSegment = isFirstAutoReadSegment,
            didStreamAutoRead = didStreamAutoRead
        )
        stream.collect { char ->
            collectChar(char)
        }
    }
}
