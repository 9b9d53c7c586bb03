/*
 * Looks up a plugin's logo bytes by package name; a null result from the manager passes through
 * unchanged.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.packTool.PackageManager

fun readPluginLogoBytes(
    packageManager: PackageManager,
    packageName: String
): PackageManager.ToolPkgLogoBytes? =
    packageManager.readToolPkgLogoBytes(packageName)
