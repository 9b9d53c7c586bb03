/*
 * Holds one snapshot of the full-update dialog: its phase, message, download progress, byte
 * counts, speed and error text.
 */
package com.ai.assistance.operit.ui.features.about.screens

internal data class FullUpdateDialogState(
    val phase: FullUpdatePhase,
    val message: String,
    val progressPercent: Int? = null,
    val readBytes: Long = 0L,
    val totalBytes: Long? = null,
    val speedBytesPerSec: Long = 0L,
    val errorMessage: String? = null
)
