/*
 * Holds a source path and a target path as one value.
 */
package com.ai.assistance.operit.terminal.provider.filesystem

/**
 * Omitting targetPath reuses sourcePath, so PRootBindMount("/a") also targets "/a".
 */
data class PRootBindMount(
    val sourcePath: String,
    val targetPath: String = sourcePath,
)
