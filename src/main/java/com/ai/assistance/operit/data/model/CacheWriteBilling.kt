package com.ai.assistance.operit.data.model

/** Providers that bill prompt-cache writes separately from plain input (Anthropic). */
fun hasIndependentCacheWriteBilling(provider: String): Boolean =
    provider.uppercase().startsWith("ANTHROPIC")
