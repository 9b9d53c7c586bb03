/*
 * Runs a key test on a coroutine of its own scope. startOrResume picks the enabled UNTESTED keys
 * and, for each one, builds a provider through providerFactory and sends a one-message request. A
 * key whose stream completes becomes AVAILABLE; one that throws becomes UNAVAILABLE. state exposes
 * the progress, pause sets a flag checked before each key, and onPoolUpdated receives copies of
 * the pool. close cancels the scope together with any run in it.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import android.content.Context
import com.ai.assistance.operit.data.model.ApiKeyAvailabilityStatus
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.data.model.ModelConfigData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Progress of a key test run; [paused] when stopped before every untested key was tried. */
data class ApiKeyPoolTestState(
    val paused: Boolean = false,
    val tested: Int = 0,
    val totalToTest: Int = 0,
    val lastError: String? = null
)

/**
 * Tests the untested keys of a pool one by one with a short chat request; each key becomes
 * AVAILABLE or UNAVAILABLE. The updated pool is reported at most every saveIntervalSeconds and
 * when the run ends. [pause] stops after the current key; a new start resumes with the keys
 * still untested.
 */
class ApiKeyPoolAvailabilityTester(
    private val providerFactory: (ModelConfigData, String, Map<String, String>) -> AIService = { config, key, headers ->
        OpenAIProvider(config.apiEndpoint, key, config.modelName.split(",").first().trim(), customHeaders = headers)
    }
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _state = MutableStateFlow(ApiKeyPoolTestState())
    val state: StateFlow<ApiKeyPoolTestState> = _state.asStateFlow()
    @Volatile private var job: Job? = null
    // Volatile because the caller's thread sets it while the run reads it on an IO thread.
    @Volatile private var pauseRequested = false

    fun isRunning(): Boolean = job?.isActive == true

    @Suppress("UNUSED_PARAMETER")
    fun startOrResume(
        context: Context,
        customHeadersJson: String = "",
        config: ModelConfigData,
        useMultipleApiKeys: Boolean,
        initialPool: List<ApiKeyInfo>,
        saveIntervalSeconds: Int,
        onPoolUpdated: (List<ApiKeyInfo>) -> Unit
    ) {
        // Ignored while a run is active or when multiple keys are switched off.
        if (isRunning() || !useMultipleApiKeys) return
        pauseRequested = false
        val pool = initialPool.toMutableList()
        // Indices of the keys to try: for a pool of [untested, available, untested but disabled,
        // untested], this gives [0, 3] and totalToTest 2.
        val toTest = pool.indices.filter { pool[it].isEnabled && pool[it].availabilityStatus == ApiKeyAvailabilityStatus.UNTESTED }
        _state.value = ApiKeyPoolTestState(paused = false, tested = 0, totalToTest = toTest.size)
        job = scope.launch {
            var lastReport = System.currentTimeMillis()
            for ((done, index) in toTest.withIndex()) {
                // Checked only before each key, so the key in progress finishes first; paused is
                // set only when keys remain.
                if (pauseRequested) {
                    _state.value = _state.value.copy(paused = true)
                    break
                }
                val info = pool[index]
                val error = try {
                    val service = providerFactory(config, info.key, OpenAIProvider.parseCustomHeaders(customHeadersJson))
                    // Draining the stream is the whole test: any exception marks the key
                    // unavailable.
                    service.sendMessage(listOf(ProviderMessage("user", "Hi"))).collect { }
                    null
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.message ?: e.toString()
                }
                pool[index] = info.copy(
                    availabilityStatus = if (error == null) ApiKeyAvailabilityStatus.AVAILABLE else ApiKeyAvailabilityStatus.UNAVAILABLE
                )
                // A success keeps the previous lastError, so it always shows the latest failure.
                _state.value = _state.value.copy(tested = done + 1, lastError = error ?: _state.value.lastError)
                // With saveIntervalSeconds 30, reports come at most every 30000 ms; with 0, after
                // every key.
                if (System.currentTimeMillis() - lastReport >= saveIntervalSeconds * 1000L) {
                    onPoolUpdated(pool.toList())
                    lastReport = System.currentTimeMillis()
                }
            }
            // The final report comes after the loop, also on pause; it is a copy, so later changes
            // never reach the caller's list.
            onPoolUpdated(pool.toList())
        }
    }

    fun pause() {
        pauseRequested = true
    }

    fun close() {
        scope.cancel()
    }
}
