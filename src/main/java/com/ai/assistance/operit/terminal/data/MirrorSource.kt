/*
 * A package mirror source, and the list of them TerminalPrefs reads.
 */
package com.ai.assistance.operit.terminal.data

/** 软件包镜像源 */
data class MirrorSource(
    val id: String,
    val name: String,
    val url: String
)

data class SourceConfig(
    val sources: List<MirrorSource>
)
