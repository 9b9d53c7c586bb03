package com.ai.assistance.operit.api.speech

/**
 * Hand-off between the background wake listener and the voice window it opens: the wake phrase
 * (and whether it is a regex) that just matched, so the window can tell that the words it hears
 * first are the wake phrase itself. Cleared once the hand-off is over or stale.
 */
object SpeechPrerollStore {
    @Volatile var pendingWakePhrase: String? = null
        private set
    @Volatile var pendingWakePhraseIsRegex: Boolean = false
        private set

    fun setPendingWakePhrase(phrase: String, regex: Boolean) {
        pendingWakePhraseIsRegex = regex
        pendingWakePhrase = phrase
    }

    fun clearPendingWakePhrase() {
        pendingWakePhrase = null
        pendingWakePhraseIsRegex = false
    }
}
