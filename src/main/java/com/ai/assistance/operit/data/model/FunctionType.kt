package com.ai.assistance.operit.data.model

/** App functions that each use a model config of their own. */
enum class FunctionType { CHAT, SUMMARY, TRANSLATION }
