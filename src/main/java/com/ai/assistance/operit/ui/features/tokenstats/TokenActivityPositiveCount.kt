/*
 * A suspend predicate that is true only for counts above zero.
 */
package com.ai.assistance.operit.ui.features.tokenstats

internal val tokenActivityPositiveCount: suspend (Int) -> Boolean = { value -> value > 0 }
