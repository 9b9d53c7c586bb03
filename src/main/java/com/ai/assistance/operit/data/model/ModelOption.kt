package com.ai.assistance.operit.data.model

/** One model an API offers, as listed by its models endpoint. */
data class ModelOption(val id: String, val name: String = id)
