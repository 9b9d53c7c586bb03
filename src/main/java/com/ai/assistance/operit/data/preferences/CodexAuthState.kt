package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.api.CodexUsageSnapshot

/**
 * The signed-in Codex account: its tokens (from the OAuth sign-in), who it is and the last usage
 * read for it. [isLoggedIn] is false for the signed-out state.
 */
data class CodexAuthState(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val accountId: String? = null,
    val email: String? = null,
    val expiresAtMillis: Long = 0L,
    val usage: CodexUsageSnapshot? = null,
    val usageUpdatedAtMillis: Long = 0L
) {
    val isLoggedIn: Boolean get() = !accessToken.isNullOrBlank()
}
