package com.ai.assistance.operit.ui.features.chat.components.part

private const val TOOL_PARAM_TOKEN_THRESHOLD = 50
