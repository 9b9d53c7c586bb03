/*
 * Returns the negation of an integer, so 5 gives -5; Int.MIN_VALUE overflows back to itself.
 */
package com.ai.assistance.operit.ui.features.chat.components

internal object NegateIntLambda : (Int) -> Int {
    override fun invoke(value: Int): Int = -value
}
