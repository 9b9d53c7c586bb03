package com.ai.assistance.operit.data.collects

import com.ai.assistance.operit.data.model.ApiProviderType
import java.net.URI

/** What each API provider needs to be used. */
object ApiProviderConfigs {
    /**
     * True when requests to [endpoint] of [type] need an API key: on-device models and servers on
     * this machine (localhost) take none; every hosted provider does.
     */
    fun requiresApiKey(type: ApiProviderType, endpoint: String): Boolean {
        if (type == ApiProviderType.MNN) return false
        val host = runCatching { URI(endpoint.trim()).host }.getOrNull()?.lowercase() ?: return true
        return host != "localhost" && host != "127.0.0.1" && host != "::1" && host != "[::1]"
    }
}
