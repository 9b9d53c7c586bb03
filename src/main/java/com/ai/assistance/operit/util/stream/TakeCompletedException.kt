/*
 * Declares a bare exception type with no message or extra state.
 */
package com.ai.assistance.operit.util.stream

class TakeCompletedException : Exception()
