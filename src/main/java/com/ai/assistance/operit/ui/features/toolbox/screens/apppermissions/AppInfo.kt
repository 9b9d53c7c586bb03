/*
 * Holds one app's display name, package name, optional icon, install time and system-app flag.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import android.graphics.drawable.Drawable

data class AppInfo(
    val name: String,
    val packageName: String,
    val icon: Drawable?,
    val installTime: Long,
    val isSystemApp: Boolean
)
