package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.core.tools.ToolPackage
import com.ai.assistance.operit.core.tools.packTool.PackageManager

/** What the package manager holds after a package file was imported, for the screen to show. */
data class ExternalPackageImportResult(
    val message: String,
    val marketOrigin: String?,
    val availablePackages: Map<String, ToolPackage>,
    val allAvailablePackages: Map<String, ToolPackage>,
    val externalToolPkgContainers: Map<String, PackageManager.ToolPkgContainerDetails>,
    val enabledPackages: List<String>,
    val packageLoadErrors: Map<String, String>,
    val packageLoadErrorInfos: List<PackageManager.PackageLoadErrorInfo>,
    val changedPackageLoadErrors: Map<String, String>
)
