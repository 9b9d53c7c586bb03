/*
 * States published by UpdateManager: Initial at first, Checking during a check, then Available,
 * UpToDate or Error.
 */
package com.ai.assistance.operit.data.updates

/** State of the app's update check. */
sealed class UpdateStatus {
    object Initial : UpdateStatus()
    object Checking : UpdateStatus()
    /**
     * patchUrl and metaUrl stay null when the release has no such asset.
     */
    data class Available(
        val newVersion: String,
        val updateUrl: String,
        val releaseNotes: String,
        val downloadUrl: String,
        val patchUrl: String? = null,
        val metaUrl: String? = null
    ) : UpdateStatus()
    data class UpToDate(val currentVersion: String) : UpdateStatus()
    data class Error(val message: String) : UpdateStatus()
}
