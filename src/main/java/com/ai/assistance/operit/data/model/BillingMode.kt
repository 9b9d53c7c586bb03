package com.ai.assistance.operit.data.model

/** How a provider-model is billed: per token or per request (count). */
enum class BillingMode {
    TOKEN,
    COUNT
}
