/*
 * Edits a list of ThinkingOptionEditor rows through the compact setter and remover objects, then
 * saves them with ModelConfigManager.updateThinkingOptions. It checks what
 * EnhancedAIService.thinkingParameters builds from the saved config. Each setter is built from the
 * current rows, an index and that row, and reports a whole new list through onChange, which the
 * test stores back into rows.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThinkingOptionsEditorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun editedOptionsAreSavedInOrderAndTheChosenOneGoesIntoTheRequest() = runBlocking {
        var rows = listOf(ThinkingOptionEditor(), ThinkingOptionEditor(), ThinkingOptionEditor(key = "dup"))
        val onChange: (List<ThinkingOptionEditor>) -> Unit = { rows = it }
        // Arguments are evaluated at each call, so every setter sees the list left by the previous
        // onChange; rows[0] in the value call already carries the key low.
        ThinkingCompactSetOptionKey(onChange, rows, 0, rows[0])("low")
        ThinkingCompactSetOptionValue(onChange, rows, 0, rows[0])("\"low\"")
        ThinkingCompactSetOptionKey(onChange, rows, 1, rows[1])("high")
        ThinkingCompactSetOptionLabel(onChange, rows, 1, rows[1])("Deep")
        ThinkingCompactSetOptionValue(onChange, rows, 1, rows[1])("{\"budget\":2048}")
        // Drops the third row, keyed dup, leaving the two edited rows.
        ThinkingCompactRemoveOption(onChange, rows, 2)()

        val manager = ModelConfigManager(context)
        val id = manager.createConfig("thinking")
        // The rows are saved reversed, and the checks below expect high before low, so the saved
        // order follows the list passed in. The path thinking.effort becomes nested objects, and
        // the chosen option's value JSON becomes the leaf, {budget: 2048} for high.
        manager.updateThinkingOptions(id, "thinking.effort", rows.reversed().toThinkingOptions(), "high")

        val saved = ModelConfigManager(context).getModelConfig(id)!!
        assertEquals(listOf("high", "low"), saved.thinkingOptions.map { it.key })
        assertEquals(listOf("Deep", "low"), saved.thinkingOptions.map { it.label })
        assertEquals(
            mapOf("thinking" to JsonObject(mapOf("effort" to JsonObject(mapOf("budget" to JsonPrimitive(2048)))))),
            EnhancedAIService.thinkingParameters(saved)
        )
        // Choosing a key no option has clears the choice: nothing is added to the request.
        manager.updateThinkingOptions(id, "thinking.effort", saved.thinkingOptions, "gone")
        assertEquals(emptyMap<String, Any>(), EnhancedAIService.thinkingParameters(manager.getModelConfig(id)!!))
    }
}
