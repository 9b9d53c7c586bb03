package com.ai.assistance.operit.ui.main.components

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import com.ai.assistance.operit.core.tools.system.isAvailable
import com.ai.assistance.operit.ui.features.demo.components.titleResId

/** The badge shows the preferred level, or that it is not available on this device. */
@Suppress("UNUSED_PARAMETER")
internal suspend fun resolveSidebarPermissionStatus(
    context: Context,
    level: AndroidPermissionLevel
): SidebarPermissionStatus =
    SidebarPermissionStatus(if (level.isAvailable()) level.titleResId else R.string.sidebar_permission_unavailable)
