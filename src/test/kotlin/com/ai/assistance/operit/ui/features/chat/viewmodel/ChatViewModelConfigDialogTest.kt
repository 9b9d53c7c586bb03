/*
 * Checks when ChatViewModel asks for an API key through shouldShowConfigDialog. Each test rewrites
 * the default model config before building the view model, then polls it while running the main
 * looper. The prompt shows for the hosted provider endpoint with an empty or malformed key. It
 * goes away once saveApiKey stores a key, or once the endpoint points at localhost. restore writes
 * the default config back to a local endpoint after each test.
 */
package com.ai.assistance.operit.ui.features.chat.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatViewModelConfigDialogTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val configs = ModelConfigManager(app)
    private val id = ModelConfigManager.DEFAULT_CONFIG_ID

    @After
    fun restore() = runBlocking<Unit> {
        // Key, endpoint, model and provider type are all reset, so later tests do not inherit the
        // hosted endpoint.
        configs.updateModelConfig(id, "test-key", "http://127.0.0.1:1/v1/chat/completions", "stand-in-model", ApiProviderType.OPENAI_GENERIC)
    }

    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun promptShowsForHostedDeepSeekWithoutKeyAndClosesOnceAKeyIsSaved() {
        // An empty key with the hosted endpoint and the DEEPSEEK provider type.
        runBlocking { configs.updateModelConfig(id, "", "https://api.deepseek.com/chat/completions", "deepseek-chat", ApiProviderType.DEEPSEEK) }
        val viewModel = ChatViewModel(app)
        awaitMain { viewModel.shouldShowConfigDialog.value }

        // The key must end up in the stored config, as the assertion below reads it back from
        // there.
        viewModel.saveApiKey("sk-0123456789abcdef")
        awaitMain { !viewModel.shouldShowConfigDialog.value }
        assertEquals("sk-0123456789abcdef", runBlocking { configs.getModelConfig(id) }!!.apiKey)
    }

    @Test
    fun noPromptForAServerOnThisMachineOrAMalformedKeyCounts() {
        // "bad key" contains a space and counts as malformed, so the prompt shows even though the
        // key is not empty.
        runBlocking { configs.updateModelConfig(id, "bad key", "https://api.deepseek.com/v1", "deepseek-chat", ApiProviderType.DEEPSEEK) }
        val viewModel = ChatViewModel(app)
        awaitMain { viewModel.shouldShowConfigDialog.value }

        // The same view model is kept while the stored config changes, so it must follow the
        // store.
        runBlocking { configs.updateModelConfig(id, "", "http://localhost:8080/v1", "deepseek-chat", ApiProviderType.DEEPSEEK) }
        // Waits for the view model to see the new endpoint first, so the closed prompt is tied to
        // that change.
        awaitMain { viewModel.chatModelConfig.value?.apiEndpoint == "http://localhost:8080/v1" }
        // A localhost endpoint needs no key, even an empty one.
        awaitMain { !viewModel.shouldShowConfigDialog.value }
    }
}
