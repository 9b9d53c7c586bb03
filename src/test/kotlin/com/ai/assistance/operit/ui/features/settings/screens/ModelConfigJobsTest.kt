/*
 * Tests model configuration helpers against a StandInChatServer, which is started before each test
 * and stopped after it. standInConfig creates a config aimed at that server with the key "k-" plus
 * its name. Later checks use that key to tell, from the server's seenAuthorizations, which config
 * sent a request. The server also records request bodies in seenRequests, which the parameter test
 * reads. Persistence is checked through a fresh ModelConfigManager.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.chat.llmprovider.ModelConfigConnectionTester
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestOutcome
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestType
import com.ai.assistance.operit.data.model.CustomParameterData
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ParameterValueType
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolAvailabilityTester
import com.ai.assistance.operit.data.model.ApiKeyAvailabilityStatus
import com.ai.assistance.operit.data.model.ApiKeyInfo
import com.ai.assistance.operit.ui.features.settings.sections.RequestQueueControlState
import com.ai.assistance.operit.ui.features.settings.sections.ResetKeyStatusAction
import com.ai.assistance.operit.ui.features.settings.sections.parseParameterInput
import com.ai.assistance.operit.ui.features.settings.sections.persistRequestQueueControlState
import kotlinx.coroutines.CompletableDeferred
import com.ai.assistance.operit.ui.features.settings.sections.requestModelList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelConfigJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = ModelConfigManager(context)
    /**
     * JUnit creates a new test instance per test, so each test gets its own server.
     */
    private val server = StandInChatServer()

    @Before fun setUp() { server.start() }
    @After fun tearDown() { server.stop() }

    /**
     * Only toolCall varies between configs; the connection test turns it on and expects a
     * TOOL_CALL item in its report.
     */
    private fun standInConfig(name: String, toolCall: Boolean = false): String = runBlocking {
        val id = manager.createConfig(name)
        manager.updateApiSettingsFull(id, "k-$name", server.endpoint, "stand-in-model", com.ai.assistance.operit.data.model.ApiProviderType.OPENAI_GENERIC,
            0, 4, 4, 4096, true, false, false, false, toolCall, false)
        id
    }

    @Test
    fun connectionTestReportsChatToolCallAndMediaItemsAndFailsOnADeadEndpoint() = runBlocking {
        val id = standInConfig("probe", toolCall = true)
        // With the server up, the chat and tool-call probes pass and the image probe stays
        // UNVERIFIED.
        val report = ModelConfigConnectionTester.run(context, manager, manager.getModelConfig(id)!!)
        assertEquals(
            listOf(ModelConnectionTestType.CHAT to ModelConnectionTestOutcome.PASSED,
                ModelConnectionTestType.TOOL_CALL to ModelConnectionTestOutcome.PASSED,
                ModelConnectionTestType.IMAGE to ModelConnectionTestOutcome.UNVERIFIED),
            report.items.map { it.type to it.outcome }
        )
        // Once the endpoint is changed to an address the test expects to fail, every item must
        // read FAILED, and the first must carry an error.
        manager.updateModelConfig(id, "k", "http://127.0.0.1:1/v1/chat/completions", "stand-in-model")
        val dead = ModelConfigConnectionTester.run(context, manager, manager.getModelConfig(id)!!)
        assertTrue(dead.items.all { it.outcome == ModelConnectionTestOutcome.FAILED })
        assertNotNull(dead.items.first().error)
    }

    // With direct image input on, the test button sends the test picture after the chat
    // probe and the image item then reads PASSED.
    @Test
    fun testButtonSendsTheTestPictureAndPassesTheImageItem() = runBlocking {
        val id = standInConfig("image")
        val results = mutableStateOf(emptyList<ConnectionTestItem>())
        val testing = mutableStateOf(false)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The action runs the connection test on its own scope and fills results as items arrive.
        // The test polls for a passed IMAGE item and then cancels the scope.
        ModelConfigSaveAction(scope, mutableStateOf(manager.getModelConfig(id)!!), mutableStateOf({}), testing,
            com.ai.assistance.operit.data.preferences.ApiPreferences.getInstance(context), manager, context,
            mutableStateOf(""), mutableStateOf(false), results)()
        withTimeout(20_000) {
            while (results.value.none { it.type == ModelConnectionTestType.IMAGE && it.outcome == ModelConnectionTestOutcome.PASSED }) kotlinx.coroutines.delay(50)
        }
        scope.cancel()
    }

    @Test
    fun modelListComesFromTheModelsEndpointBesideTheChatEndpoint() = runBlocking {
        // Given only the chat endpoint, the model list must match the server's MODELS ids.
        assertEquals(StandInChatServer.MODELS, requestModelList(server.endpoint, "k").map { it.id })
    }

    @Test
    fun parametersSaveEnableResetAndCustomOnesSurviveANewManager() = runBlocking {
        val id = standInConfig("params")
        val params = manager.loadModelParameters(id)
        val temperature = params.first { it.id == "temperature" }
        val custom = CustomParameterData("custom_1", "Seed", "seed", defaultValue = "7", currentValue = "7",
            isEnabled = true, valueType = ParameterValueType.INT.name)
        // Temperature is enabled at 0.3 by converting it to CustomParameterData and back. The INT
        // custom parameter seed, valued 7, is appended.
        manager.updateParameters(id, params.map {
            if (it.id == "temperature") it.toCustomParameterData().copy(currentValue = "0.3", isEnabled = true).toModelParameter() else it
        } + custom.toModelParameter())

        // A fresh manager reloads the values typed by parameter: 0.3 as a Float and 7 as an Int.
        val reloaded = ModelConfigManager(context).loadModelParameters(id)
        assertEquals(0.3f, reloaded.first { it.id == "temperature" }.currentValue)
        assertEquals(7, reloaded.first { it.id == "custom_1" }.currentValue)
        assertTrue(manager.getModelConfig(id)!!.enableCustomParameters)

        // Enabled parameters go into the model request.
        ModelConfigConnectionTester.run(context, manager, manager.getModelConfig(id)!!)
        // The last request body holds the enabled temperature and seed. top_p, never enabled, is
        // left out.
        val request = server.seenRequests.last()
        assertEquals("0.3", request["temperature"].toString())
        assertEquals("7", request["seed"].toString())
        assertFalse(request.containsKey("top_p"))

        // Resetting restores the default value and also turns the parameter off.
        manager.resetParameterToDefault(id, "temperature")
        val reset = manager.loadModelParameters(id).first { it.id == "temperature" }
        assertEquals(temperature.defaultValue, reset.currentValue)
        assertFalse(reset.isEnabled)
    }

    @Test
    fun parameterInputIsCheckedAgainstTypeAndRange() {
        val temperature = com.ai.assistance.operit.data.model.StandardModelParameters.definitions.first { it.id == "temperature" }
        // 0.5 parses. 3 is outside temperature's range and "warm" is not a number, so both fail.
        assertEquals(0.5f, parseParameterInput(temperature, "0.5").getOrNull())
        assertTrue(parseParameterInput(temperature, "3").isFailure)
        assertTrue(parseParameterInput(temperature, "warm").isFailure)
        // An INT parameter holding "x" makes toModelParameter throw.
        val bad = CustomParameterData("c", "c", "c", defaultValue = "x", currentValue = "x", valueType = "INT")
        assertTrue(runCatching { bad.toModelParameter() }.isFailure)
    }

    @Test
    fun chatUsesTheConfigMappedToItAndDeletingThatConfigMapsTheChatBack() = runBlocking {
        val id = standInConfig("mapped")
        val functional = FunctionalConfigManager(context)
        val saved = mutableStateOf(false)
        // The handler saves the mapping on the IO scope, so the test waits for the saved flag
        // before reading it back.
        FunctionalConfigSaveHandler(CoroutineScope(Dispatchers.IO), functional, FunctionType.CHAT, context, saved)(id, 0)
        withTimeout(10_000) { while (!saved.value) kotlinx.coroutines.delay(20) }
        assertEquals(id, functional.getConfigIdForFunction(FunctionType.CHAT))

        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            // The chat core gets its own supervisor scope. The finally block cancels it even when
            // an assertion fails.
            val core = ChatServiceCore(context, scope)
            // The send waits until the core's active chat config is the mapped one, so the request
            // uses its key.
            withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.id == id } }
            core.createNewChat()
            core.updateUserMessage("hello mapped")
            withTimeout(30_000) { core.sendUserMessage()!!.join() }
            // The bearer token k-mapped shows that the mapped config's key sent the request.
            assertEquals("Bearer k-mapped", server.seenAuthorizations.last())
        } finally {
            scope.cancel()
        }

        // deleteConfig returns the functions that pointed at the deleted config, and CHAT falls
        // back to the default config.
        assertEquals(listOf(FunctionType.CHAT), manager.deleteConfig(id))
        assertEquals(ModelConfigManager.DEFAULT_CONFIG_ID, functional.getConfigIdForFunction(FunctionType.CHAT))
        assertNull(manager.getModelConfig(id))
    }

    @Test
    fun summarySettingsAreValidatedBeforeTheyAreStored() = runBlocking {
        val id = manager.createConfig("summary")
        val latest = mutableStateOf(manager.getModelConfig(id)!!)
        val error = mutableStateOf<String?>(null)
        val threshold = mutableStateOf("1.5")
        // The three strings are the error texts. The next arguments are the latest config, a flag,
        // the error holder, the token threshold, the message count and the count switch.
        val save = SummarySaveAction(manager, "failed", "range", "count", latest, mutableStateOf(true), error,
            threshold, mutableStateOf("10"), mutableStateOf(true))
        // A threshold of 1.5 sets the "range" error; 0.5 clears it and stores 0.5, the count 10
        // and the enabled switch.
        save(emptyList())
        assertEquals("range", error.value)
        threshold.value = "0.5"
        save(emptyList())
        assertNull(error.value)
        val stored: ModelConfigData = manager.getModelConfig(id)!!
        assertEquals(0.5f, stored.summaryTokenThreshold)
        assertEquals(10, stored.summaryMessageCountThreshold)
        assertTrue(stored.enableSummaryByMessageCount)
    }

    @Test
    fun keyPoolTestMarksEachKeyAndResetMarksThemUntestedAgain() = runBlocking {
        val id = standInConfig("pool")
        val pool = listOf(ApiKeyInfo("1", "key-one"), ApiKeyInfo("2", "key-two"))
        val tester = ApiKeyPoolAvailabilityTester()
        val reported = CompletableDeferred<List<ApiKeyInfo>>()
        // The callback receives the pool once testing is done. Both keys read AVAILABLE, and the
        // server saw each as a bearer token.
        tester.startOrResume(context = context, config = manager.getModelConfig(id)!!, useMultipleApiKeys = true,
            initialPool = pool, saveIntervalSeconds = 5) { reported.complete(it) }
        assertEquals(listOf(ApiKeyAvailabilityStatus.AVAILABLE, ApiKeyAvailabilityStatus.AVAILABLE),
            withTimeout(10_000) { reported.await() }.map { it.availabilityStatus })
        assertTrue(server.seenAuthorizations.containsAll(listOf("Bearer key-one", "Bearer key-two")))

        val dead = CompletableDeferred<List<ApiKeyInfo>>()
        val deadConfig = manager.getModelConfig(id)!!.copy(apiEndpoint = "http://127.0.0.1:1/v1/chat/completions")
        // The same tester, resumed with one key against the failing endpoint, marks it UNAVAILABLE
        // and records lastError.
        tester.startOrResume(context, "", deadConfig, true, pool.take(1), 5) { dead.complete(it) }
        assertEquals(ApiKeyAvailabilityStatus.UNAVAILABLE, withTimeout(10_000) { dead.await() }.single().availabilityStatus)
        assertNotNull(tester.state.value.lastError)
        tester.close()

        // The first deferred has already completed, so await returns its pool at once.
        val poolState = mutableStateOf(withTimeout(1_000) { reported.await() })
        // The reset marks every key UNTESTED in the state right away. Storing the pool runs on the
        // IO scope, so the test polls until both keys are saved.
        ResetKeyStatusAction(poolState, CoroutineScope(Dispatchers.IO), manager, manager.getModelConfig(id)!!, {}, context, mutableStateOf(true))()
        assertTrue(poolState.value.all { it.availabilityStatus == ApiKeyAvailabilityStatus.UNTESTED })
        withTimeout(5_000) { while (manager.getModelConfig(id)!!.apiKeyPool.size != 2) kotlinx.coroutines.delay(20) }
        assertTrue(manager.getModelConfig(id)!!.useMultipleApiKeys)
    }

    @Test
    fun requestLimitsAreStoredAndNegativeOnesMeanNoLimit() = runBlocking {
        val id = manager.createConfig("queue")
        // A limit of 30 per minute is stored as is. A concurrency of -2 is stored as 0, which the
        // test name reads as no limit.
        persistRequestQueueControlState(manager, manager.getModelConfig(id)!!, RequestQueueControlState(30, -2))
        val stored = ModelConfigManager(context).getModelConfig(id)!!
        assertEquals(30, stored.requestLimitPerMinute)
        assertEquals(0, stored.maxConcurrentRequests)
    }

    @Test
    fun customHeadersRoundTripAndBlankKeysAreDropped() {
        // The pair with a blank key is dropped on the way through encoding and parsing; only X-A
        // survives.
        val json = encodeHeaders(listOf("X-A" to "1", " " to "ignored"))
        assertEquals(listOf("X-A" to "1"), parseHeaders(json))
    }
}
