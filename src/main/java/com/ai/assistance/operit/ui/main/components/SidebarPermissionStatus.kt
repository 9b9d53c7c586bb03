/*
 * Holds the string resource id for a sidebar permission badge.
 */
package com.ai.assistance.operit.ui.main.components

internal data class SidebarPermissionStatus(
    val badgeTextResId: Int
)
