/*
 * Calls sendMessage directly without composing any UI, passing Compose state holders and coroutine
 * scopes in place of the screen, so its effects can be read from those holders and from storage.
 * Both tests first point the default model config at StandInChatServer. The first checks that
 * tagged fields in the reply reach the stored CharacterCard and the first edit holder, that the
 * chat is stored under the card's id, and that a low message limit raises the warning. The second
 * holds back the server's reply with a latch, cancels the scope meanwhile, and expects the user
 * message to be stored anyway.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.preferences.PersonaCardChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonaCardGenerationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()

    @Before fun setUp() { server.start() }

    @After fun tearDown() { server.stop() }

    // A message goes to the stand-in model server; the fields in the (echoed) reply are
    // saved into the card, the chat is stored per card; at the limit the warning shows instead.
    @Test
    fun chatFillsTheCardAndIsStored() = runBlocking {
        // Points the default config at the server with a fixed key and model name, so
        // sendMessage's request goes to this server.
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
        val cards = CharacterCardManager.getInstance(context)
        val id = cards.createCharacterCard(CharacterCard(id = "", name = "Draft"))
        val history = PersonaCardChatHistoryManager(context)
        val messages = mutableStateListOf<CharacterChatMessage>()
        // The input carries <name> and <opening_statement> tags. The assertions below expect
        // "Dora" and "Hello there." to end up in the card's name and opening statement.
        val input = mutableStateOf("<name>Dora</name> <opening_statement>Hello there.</opening_statement>")
        val generating = mutableStateOf(false)
        val warning = mutableStateOf(false)
        val card = mutableStateOf<CharacterCard?>(cards.getCharacterCard(id))
        // sendMessage takes seven edit-field holders by position. edits[0] is the one expected to
        // receive the name.
        val edits = List(7) { mutableStateOf("") }
        // SupervisorJob keeps one failing child from cancelling the scope, and Dispatchers.Default
        // runs the work off the thread that runBlocking keeps busy polling.
        val bg = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // send reuses the same message list, state and card for every call and varies only the
        // limit, so the second call sees the exchange from the first.
        fun send(limit: Int) = sendMessage(
            messages, limit, bg, input, generating, warning, context, mutableStateOf(id), history, card,
            LazyListState(), "test", cards, mutableStateOf(emptyList()),
            edits[0], edits[1], edits[2], edits[3], edits[4], edits[5], edits[6]
        )
        send(40)
        // generating is polled until it turns false. withTimeout fails the test with a timeout
        // exception if the reply takes more than 30 seconds.
        withTimeout(30_000) { while (generating.value) delay(50) }
        assertEquals("Dora", cards.getCharacterCard(id).name)
        assertEquals("Hello there.", cards.getCharacterCard(id).openingStatement)
        assertEquals("Dora", edits[0].value)
        // At least two entries are expected, the user message and the reply, and the first one
        // must have the role "user".
        withTimeout(10_000) { while (history.loadChatHistory(id).size < 2) delay(50) }
        assertEquals("user", history.loadChatHistory(id).first().role)

        input.value = "more"
        // With the first exchange already in messages, a limit of 2 is expected to set the
        // warning. Both flags are checked right after the call with no wait, so the limit check
        // must take effect before sendMessage returns.
        send(2)
        assertTrue(warning.value)
        assertFalse(generating.value)
        bg.cancel()
    }

    // Leaving the screen while the reply streams still stores the chat of the card.
    @Test
    fun chatIsStoredWhenTheScreenLeavesDuringTheReply() = runBlocking {
        val configs = ModelConfigManager(context)
        // The current settings are read first so the finally block can restore them; !! fails the
        // test if the default config is missing.
        val before = configs.getModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID)!!
        configs.updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
        try {
            val cards = CharacterCardManager.getInstance(context)
            val id = cards.createCharacterCard(CharacterCard(id = "", name = "Left during reply"))
            val history = PersonaCardChatHistoryManager(context)
            // The single-count latch is given to the server as replyGate, and the reply is
            // released only when countDown runs below.
            val gate = java.util.concurrent.CountDownLatch(1).also { server.replyGate = it }
            val screen = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            val edits = List(7) { mutableStateOf("") }
            sendMessage(
                mutableStateListOf(), 40, screen, mutableStateOf("Stay a while"), mutableStateOf(false), mutableStateOf(false),
                context, mutableStateOf(id), history, mutableStateOf<CharacterCard?>(cards.getCharacterCard(id)), LazyListState(), "test", cards,
                mutableStateOf(emptyList()), edits[0], edits[1], edits[2], edits[3], edits[4], edits[5], edits[6]
            )
            // Waiting until the server has received a request ensures generation is underway
            // before the scope is cancelled.
            withTimeout(10_000) { while (server.seenRequests.isEmpty()) delay(50) }
            // The scope is cancelled before the gate opens, so the reply arrives only after the
            // scope standing in for the screen is gone.
            screen.cancel()
            gate.countDown()
            // The history must appear even though the scope that sendMessage was given has been
            // cancelled.
            withTimeout(10_000) { while (history.loadChatHistory(id).isEmpty()) delay(50) }
            assertEquals("Stay a while", history.loadChatHistory(id).first().content)
        } finally {
            // Restores the key, endpoint and model name even when an assertion above fails, so
            // later tests see the config as it was.
            configs.updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, before.apiKey, before.apiEndpoint, before.modelName)
        }
    }
}
