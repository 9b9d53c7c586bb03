/*
 * Tests the settings jobs for character cards, groups, prompt tags, waifu options and the tag
 * market. Most tests call the top-level helpers directly with plain mutableStateOf holders and
 * read the results back from the managers' singletons. Only the first test also drives
 * MainActivity from the menu to the card list.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.model.GroupMemberConfig
import com.ai.assistance.operit.data.preferences.ActivePromptManager
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.CharacterGroupCardManager
import com.ai.assistance.operit.data.preferences.PromptTagManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.preferences.WaifuPreferences
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CharacterCardJobsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each use asks CharacterCardManager for its instance rather than holding one.
     */
    private val cards get() = CharacterCardManager.getInstance(context)

    /**
     * Advances the Compose main clock by 1 s, then waits for idle, so navigation and animation
     * after a click can finish before the next lookup.
     */
    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun <T> state(value: T) = mutableStateOf(value)

    // Create a card (it becomes active and fills the edit fields), duplicate it, delete the
    // copy; the list reached from Settings shows the card.
    @Test
    fun createDuplicateDeleteCardAndSeeItListed() {
        val all = state(emptyList<CharacterCard>())
        val activeId = state("")
        val active = state(CharacterCard(id = "", name = ""))
        // These are the seven edit-field states the create job fills; index 0 receives the card
        // name.
        val edits = List(7) { state("") }
        runBlocking {
            // The job runs in the runBlocking scope, so the card is created and the states are
            // filled before the assertions read them.
            RefreshCardsAfterCreate(
                "Alice", context, cards, this, all, activeId, active,
                edits[0], edits[1], edits[2], edits[3], edits[4], edits[5], edits[6]
            ).run()
        }
        assertEquals("Alice", active.value.name)
        assertEquals("Alice", edits[0].value)
        // The active id held in state must match the id the manager stores as active.
        assertEquals(activeId.value, runBlocking { cards.activeCharacterCardIdFlow.first() })

        val shown = state(false)
        runBlocking {
            // Duplicating the active card adds a card named with the " (copy)" suffix. single()
            // below throws unless exactly one such card exists.
            duplicateCharacterCard(this, context, cards, UserPreferencesManager.getInstance(context), shown, state(0), active.value)
        }
        val copy = runBlocking { cards.getAllCharacterCards() }.single { it.name == "Alice (copy)" }
        runBlocking { cards.deleteCharacterCard(copy.id) }
        assertFalse(runBlocking { cards.getAllCharacterCards() }.any { it.id == copy.id })

        composeRule.onNodeWithContentDescription("Menu").performClick()
        // The click action is required so that only the clickable Settings entry matches, not some
        // other node that carries the same text.
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Character cards").performClick()
        // Each poll settles the clock first, so the card list has time to load before the text is
        // looked up.
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Alice").fetchSemanticsNodes().isNotEmpty() }
    }

    // Activating a group makes it the active prompt; activating a card clears it.
    @Test
    fun activateGroupThenCard() = runBlocking {
        val groups = CharacterGroupCardManager.getInstance(context)
        val prompts = ActivePromptManager(context)
        // The group has a single member, the default card; the returned id is the one activation
        // must use.
        val id = groups.createCharacterGroupCard(
            CharacterGroupCard(id = "", name = "Duo", members = listOf(GroupMemberConfig(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID)))
        )
        // Each activation bumps this counter, so two activations leave it at 2.
        val trigger = state(0)
        activateCharacterGroup(prompts, id, trigger)
        assertEquals(ActivePrompt.CharacterGroup(id), prompts.activePromptFlow.first())
        setActivePromptForCard(prompts, CharacterCardManager.DEFAULT_CHARACTER_CARD_ID, trigger)
        // Activating a card replaces the group as the active prompt.
        assertEquals(ActivePrompt.CharacterCard(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID), prompts.activePromptFlow.first())
        assertEquals(2, trigger.value)
    }

    // Tags import from JSON: new names created, changed ones updated, same ones skipped; a
    // file without a tags array is refused.
    @Test
    fun importPromptTags() = runBlocking {
        val tags = PromptTagManager.getInstance(context)
        val json = """{"tags":[{"name":"Calm","promptContent":"Speak calmly."},{"name":"Brief","promptContent":"Be brief."}]}"""
        // Both names are new on the first import, so both are created.
        val first = importPromptTagsFromJsonContent(json, tags)
        assertEquals(2, first.createdCount)
        val second = importPromptTagsFromJsonContent(json.replace("Be brief.", "Be very brief."), tags)
        // On the second import only Brief's text differs: 0 created, 1 updated (Brief) and 1
        // skipped (Calm).
        assertEquals(listOf(0, 1, 1), listOf(second.createdCount, second.updatedCount, second.skippedCount))
        assertEquals("Be very brief.", tags.getAllTags().single { it.name == "Brief" }.promptContent)
        // JSON without a tags array throws, and the message is checked word for word.
        val error = runCatching { importPromptTagsFromJsonContent("{}", tags) }.exceptionOrNull()
        assertEquals("missing tags array", error?.message)
    }

    // A name given twice in one file makes one tag; the later entry's texts win.
    @Test
    fun importPromptTagsWithARepeatedNameMakesOneTag() = runBlocking {
        val tags = PromptTagManager.getInstance(context)
        val json = """{"tags":[{"name":"Repeated import tag","promptContent":"First."},{"name":"Repeated import tag","promptContent":"Second."}]}"""
        importPromptTagsFromJsonContent(json, tags)
        // Only one tag with the repeated name may exist, holding the second entry's text.
        assertEquals(listOf("Second."), tags.getAllTags().filter { it.name == "Repeated import tag" }.map { it.promptContent })
    }

    // A waifu option is stored and copied into the active card; the delay is truncated.
    @Test
    fun waifuSettingsSavedAlsoToActiveCard() = runBlocking {
        val waifu = WaifuPreferences.getInstance(context)
        val shown = state(false)
        // The block saves both waifu options, then the helper copies settings to the active card
        // and sets shown. A char delay of 12.7 is stored as 12, not rounded to 13.
        saveSettingsAndShowSuccess({ saveWaifuEnableMode(waifu, true); saveWaifuCharDelay(waifu, 12.7f) }, cards, shown)
        assertTrue(shown.value)
        assertEquals(12, waifu.getSnapshot().charDelay)
        val stored = cards.getWaifuSettingsForCharacterCard(cards.activeCharacterCardIdFlow.first())
        // The !! fails the test if no waifu settings were stored for the active card.
        assertTrue(stored!!.enableWaifuMode)
    }

    // The tag market's create button stores a tag with the chosen preset's text and type; a
    // blank name creates nothing.
    @Test
    fun tagMarketPresetBecomesATag() = runBlocking {
        val tags = PromptTagManager.getInstance(context)
        val preset = TAG_MARKET_PRESETS.first { it.tagType == com.ai.assistance.operit.data.model.TagType.FUNCTION }
        // A name made only of spaces counts as blank.
        val name = state("   ")
        val selected = state<PresetTagBilingual?>(preset)
        val dialog = state(true)
        val highlight = state(false)
        val before = tags.getAllTags().size
        // The blank name creates nothing and leaves the dialog open.
        TagMarketCreateAction(tags, context, name, selected, dialog, highlight, this)()
        assertEquals(before, tags.getAllTags().size)
        assertTrue(dialog.value)

        name.value = "Coder"
        // coroutineScope returns only after any coroutine the action launched in it has finished,
        // so the new tag is stored before it is read.
        kotlinx.coroutines.coroutineScope { TagMarketCreateAction(tags, context, name, selected, dialog, highlight, this)() }
        val tag = tags.getAllTags().single { it.name == "Coder" }
        // The tag takes the preset's English prompt text and its FUNCTION type.
        assertEquals(preset.promptContentEn, tag.promptContent)
        assertEquals(com.ai.assistance.operit.data.model.TagType.FUNCTION, tag.tagType)
        // A successful create closes the dialog, sets the highlight and clears the selected
        // preset.
        assertFalse(dialog.value)
        assertTrue(highlight.value)
        assertEquals(null, selected.value)
    }
}
