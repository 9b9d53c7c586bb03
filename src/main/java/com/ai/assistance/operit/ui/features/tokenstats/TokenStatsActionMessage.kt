/*
 * A message's text, flagged as an error only when isError is set.
 */
package com.ai.assistance.operit.ui.features.tokenstats

data class TokenStatsActionMessage(
    val text: String,
    val isError: Boolean = false
)
