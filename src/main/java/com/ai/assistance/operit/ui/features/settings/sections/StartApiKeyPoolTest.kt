/*
 * Starts or resumes an availability test over the current key pool, passing the toggle value and a
 * five-second save interval, and writes each pool the tester reports back into the Compose state.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData

private fun startApiKeyPoolTest(
    tester: ApiKeyPoolAvailabilityTester,
    context: Context,
    config: ModelConfigData,
    useApiKeyPool: MutableState<Boolean>,
    apiKeyPool: MutableState<List<ApiKeyInfo>>
) {
    // The callback replaces the whole list, so edits made during a test can be overwritten by the
    // next report.
    tester.startOrResume(
        context = context,
        config = config,
        useMultipleApiKeys = useApiKeyPool.value,
        initialPool = apiKeyPool.value,
        saveIntervalSeconds = 5
    ) { pool ->
        apiKeyPool.value = pool
    }
}
