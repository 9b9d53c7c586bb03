package com.ai.assistance.operit.data.model

/** Tells whether a model config holds an API key that can be sent at all. */
object ApiKeyFormatValidator {
    private val KEY_PATTERN = Regex("^[A-Za-z0-9._\\-:]{8,}$")

    /** A key is well formed when it has at least 8 characters and no spaces or other odd characters. */
    fun isValidFormat(key: String): Boolean = KEY_PATTERN.matches(key.trim())

    /** The config's own key, or with the key pool on, an enabled pool key, is well formed. */
    fun hasUsableKey(config: ModelConfigData): Boolean =
        if (config.useMultipleApiKeys) config.apiKeyPool.any { it.isEnabled && isValidFormat(it.key) }
        else isValidFormat(config.apiKey)
}
