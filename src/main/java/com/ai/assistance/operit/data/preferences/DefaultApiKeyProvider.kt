/*
 * Returns a default API key, decoded from a fixed string on each call.
 */
package com.ai.assistance.operit.data.preferences

internal object DefaultApiKeyProvider : () -> String {
    override fun invoke(): String =
        ApiPreferences.decodeApiKey("c2dtRjP4HFMbInIdJrBkGDbqEJnhLlEkMZjcPvJmHCZdDvG=")
}
