/*
 * Resolves the sidebar's permission status from the context and the current preferred permission
 * level.
 */
package com.ai.assistance.operit.ui.main.components

import android.content.Context

import androidx.compose.runtime.State

import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel

internal suspend fun sidebarPermissionStatusOf(
    context: Context,
    preferredPermissionLevel: State<AndroidPermissionLevel>
): SidebarPermissionStatus {
    // The State is read once per call, so a later change of level needs another call.
    return resolveSidebarPermissionStatus(
        context,
        preferredPermissionLevel.value
    )
}
