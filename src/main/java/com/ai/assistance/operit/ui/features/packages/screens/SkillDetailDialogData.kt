/*
 * Bundles a skill's content, its directory and file paths, file and folder counts, a directory
 * preview and a hidden-entry count.
 */
package com.ai.assistance.operit.ui.features.packages.screens

private data class SkillDetailDialogData(
    val skillContent: String,
    val directoryPath: String,
    val skillFilePath: String,
    val fileCount: Int,
    val folderCount: Int,
    val directoryPreview: String,
    val hiddenEntryCount: Int
)
