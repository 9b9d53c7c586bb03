package com.ai.assistance.operit.plugins.toolpkg

/**
 * File-private, so other files in this package can declare their own TAG.
 */
private const val TAG = "ToolPkgChatRuntimeHookBridge"
