/*
 * Appends each streamed character to the shared auto-read buffer, then has tryFlushAutoRead decide
 * whether the text gathered so far is handed on; the buffer and flags are shared with the caller
 * by reference.
 */
package com.ai.assistance.operit.services.core

import kotlin.jvm.internal.Ref

internal class AutoReadCharCollector(
    private val autoReadBuffer: StringBuilder,
    private val delegate: MessageProcessingDelegate,
    private val isWaifuModeEnabled: Ref.BooleanRef,
    private val isFirstAutoReadSegment: Ref.BooleanRef,
    private val didStreamAutoRead: Ref.BooleanRef
) {
    suspend operator fun invoke(char: Char) {
        autoReadBuffer.append(char)
        tryFlushAutoRead(
            delegate = delegate,
            isWaifuModeEnabled = isWaifuModeEnabled,
            autoReadBuffer = autoReadBuffer,
            isFirstAutoReadSegment = isFirstAutoReadSegment,
            didStreamAutoRead = didStreamAutoRead
        )
    }
}
