/*
 * Distinguishes tool packages loaded from assets from those loaded externally.
 */
package com.ai.assistance.operit.core.tools.packTool

enum class ToolPkgSourceType {
    ASSET,
    EXTERNAL
}
