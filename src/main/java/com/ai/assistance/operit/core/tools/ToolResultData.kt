package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Base of every tool result; each result renders itself as text for the AI through toString. */
@Serializable
abstract class ToolResultData
