/*
 * Names the three stages of a full update: downloading the APK, ready to install, error.
 */
package com.ai.assistance.operit.ui.features.about.screens

internal enum class FullUpdatePhase {
    DOWNLOADING_APK,
    READY_TO_INSTALL,
    ERROR
}
