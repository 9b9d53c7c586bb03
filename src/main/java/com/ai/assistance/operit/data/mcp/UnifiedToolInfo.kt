package com.ai.assistance.operit.data.mcp

/** Unified data class for MCP tool information. */
internal data class UnifiedToolInfo(val name: String, val description: String, val inputSchema: String)
