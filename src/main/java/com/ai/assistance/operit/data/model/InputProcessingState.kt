/*
 * Lists the states of one chat turn: Processing, Receiving and Error carry a message text, while
 * Idle and Completed carry none.
 */
package com.ai.assistance.operit.data.model

/** Processing state of one chat turn. */
sealed class InputProcessingState {
    object Idle : InputProcessingState()
    data class Processing(val message: String) : InputProcessingState()
    data class Receiving(val message: String) : InputProcessingState()
    object Completed : InputProcessingState()
    data class Error(val message: String) : InputProcessingState()
}
