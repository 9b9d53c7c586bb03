package com.ai.assistance.operit.data.mcp

/** Where an MCP plugin install or uninstall stands. Progress values are percent; below 0 = unknown. */
sealed class InstallProgress {
    object Preparing : InstallProgress()
    data class Downloading(val progress: Int) : InstallProgress()
    data class Extracting(val progress: Int) : InstallProgress()
    object Finished : InstallProgress()
}

/** How an MCP plugin install or uninstall ended. */
sealed class InstallResult {
    data class Success(val pluginPath: String) : InstallResult()
    data class Error(val message: String) : InstallResult()
}
