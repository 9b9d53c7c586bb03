/*
 * Drives the model-config and character-card tools through AIToolHandler. The first test creates a
 * config aimed at a local StandInChatServer, confirms it through ModelConfigManager and the list
 * output, and tests the connection. It then maps the SUMMARY function to that config through
 * FunctionalConfigManager and finally deletes it. The second test lists character cards and reads
 * the first one back. Every tool call runs under a 60 s timeout.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsToolsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)

    private fun call(name: String, vararg params: Pair<String, String>) =
            runBlocking { withTimeout(60_000) { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) } }

    @Test
    fun modelConfigsAreCreatedTestedMappedAndDeleted() {
        val server = StandInChatServer().start()
        try {
            val created = call("create_model_config", "name" to "Tool config", "api_endpoint" to server.endpoint, "api_key" to "k", "model_name" to "stand-in-model")
            // The id is cut from result text of the form "Created model config <id>: …", so the
            // test depends on that format.
            val id = created.result.toString().removePrefix("Created model config ").substringBefore(':')
            assertEquals("stand-in-model", runBlocking { ModelConfigManager(context).getModelConfig(id) }!!.modelName)
            assertTrue(call("list_model_configs").result.toString().contains("$id: Tool config"))
            // The connection test reaches the server at the config's endpoint.
            assertTrue(call("test_model_config_connection", "config_id" to id).success)

            // The function type is accepted as "summary" here and as "SUMMARY" in
            // get_function_model_config, so its case does not matter.
            assertTrue(call("set_function_model_config", "function_type" to "summary", "config_id" to id).success)
            assertEquals(id, runBlocking { FunctionalConfigManager(context).getConfigIdForFunction(FunctionType.SUMMARY) })
            assertTrue(call("get_function_model_config", "function_type" to "SUMMARY").result.toString().startsWith("SUMMARY uses $id"))

            // Deleting it sends the summary function back to the default config.
            assertTrue(call("delete_model_config", "config_id" to id).success)
            // Deleting a config that a function is mapped to sends that function back to
            // DEFAULT_CONFIG_ID.
            assertEquals(ModelConfigManager.DEFAULT_CONFIG_ID, runBlocking { FunctionalConfigManager(context).getConfigIdForFunction(FunctionType.SUMMARY) })
            // The default config cannot be deleted.
            assertFalse(call("delete_model_config", "config_id" to ModelConfigManager.DEFAULT_CONFIG_ID).success)
            // An unknown function type makes the call fail.
            assertFalse(call("set_function_model_config", "function_type" to "nope", "config_id" to "default").success)
        } finally {
            server.stop()
        }
    }

    @Test
    fun characterCardsAreListedAndRead() {
        val list = call("list_character_cards").result as CharacterCardListResultData
        // Needs at least one card in the list; first() throws otherwise.
        val first = list.cards.first()
        assertEquals(first.name, (call("get_character_card", "card_id" to first.id).result as CharacterCardResultData).card.name)
        // An unknown card id gives a failed result.
        assertFalse(call("get_character_card", "card_id" to "missing").success)
    }
}
