package com.ai.assistance.operit.api.voice

/** A text-to-speech service failed to speak (bad configuration, engine or network error). */
class TtsException(message: String, cause: Throwable? = null) : Exception(message, cause)
