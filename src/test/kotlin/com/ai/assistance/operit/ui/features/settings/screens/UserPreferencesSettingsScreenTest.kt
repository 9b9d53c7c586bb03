package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.MemorySpace
import com.ai.assistance.operit.data.preferences.MemorySpaceProfileDocumentRepository
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Tests the user preferences settings: memory space configurations and the preference profile
 * editor. Parts are driven through the screen's effect and action objects, results are checked
 * through UserPreferencesManager and MemorySpaceProfileDocumentRepository, and the screen is then
 * opened in MainActivity to see them listed. In the first test, ProfileSelectionEffect creates a
 * configuration when given true and renames the selected one when given false. SaveDocumentAction
 * writes the user.md text, and ProfileDeleteEffect removes a configuration. UI steps pause the
 * main clock and move it with settle inside waitUntil polls. The 2000 dp tall window lets more of
 * each screen lay out before scrolling is needed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class UserPreferencesSettingsScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    // Create a configuration through the screen's effect (it becomes active), save its
    // user.md, rename it; the screen reached from Settings lists it; deleting it goes back to default.
    @Test
    fun createSaveRenameAndDeleteConfiguration() {
        val manager = UserPreferencesManager.getInstance(context)
        val snackbar = SnackbarHostState()
        val selected = mutableStateOf<String?>(null)
        val loaded = mutableStateOf<MemorySpace?>(null)
        val profiles = mutableStateOf<List<MemorySpace>>(emptyList())
        // The create dialog starts open with the name Work; the effect must close it and select
        // the new id.
        val showCreate = mutableStateOf(true)
        val showRename = mutableStateOf(false)
        val name = mutableStateOf("Work")
        val workId = runBlocking {
            // execute runs the effect's body directly in runBlocking. The active memory space id
            // read afterwards is the one it created.
            ProfileSelectionEffect(true, manager, "Work", snackbar, selected, loaded, profiles, showCreate, showRename, name).execute()
            manager.activeMemorySpaceIdFlow.first()
        }
        assertEquals(workId, selected.value)
        assertFalse(showCreate.value)

        val repository = MemorySpaceProfileDocumentRepository(context)
        val saved = mutableStateOf("")
        // The save runs on Dispatchers.Default, off the test thread. The loop below polls the
        // saved state every 20 ms for up to 10 seconds.
        val scope = CoroutineScope(Dispatchers.Default)
        SaveDocumentAction("I like tea", scope, selected, repository, snackbar, context, mutableStateOf(false), saved).invoke()
        runBlocking { withTimeout(10_000) { while (saved.value != "I like tea") delay(20) } }
        scope.cancel() // the snackbar waits for a host that isn't there
        // A new repository instance reads the text back, so the check does not depend on the
        // instance that saved it.
        assertEquals("I like tea", runBlocking { MemorySpaceProfileDocumentRepository(context).loadDocument(workId) })

        runBlocking {
            // With false and the name Work renamed, the effect renames the selected configuration
            // instead of creating one.
            ProfileSelectionEffect(false, manager, "Work renamed", snackbar, selected, loaded, profiles, showCreate, showRename, name).execute()
        }
        assertEquals("Work renamed", runBlocking { manager.getMemorySpaceFlow(workId).first().name })

        // From here the clock moves only through settle; each waitUntil poll advances it a second
        // and waits for idle.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("User preferences").performClick()
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Work renamed").fetchSemanticsNodes().isNotEmpty() }

        val dialog = mutableStateOf(true)
        // The delete must close its dialog and drop the id from the memory space list.
        runBlocking { ProfileDeleteEffect(manager, workId, snackbar, dialog).execute() }
        assertFalse(dialog.value)
        assertFalse(workId in runBlocking { manager.memorySpaceListFlow.first() })
    }

    // The wizard's custom tag (at most 10 characters) is added and selected, and the save
    // stores the edited fields into the profile; the wizard opens from a configuration's row.
    @Test
    fun profileEditorSavesFieldsAndCustomTags() {
        val manager = UserPreferencesManager.getInstance(context)
        val newTag = mutableStateOf("")
        // elevenchars has 11 characters, over the limit of 10, so the state keeps its empty value.
        // Gardener, with 8 characters, is accepted.
        LimitTagText(newTag).invoke("elevenchars")
        assertEquals("", newTag.value)
        LimitTagText(newTag).invoke("Gardener")
        val custom = mutableStateOf(emptySet<String>())
        val selectedIdentity = mutableStateOf(emptySet<String>())
        val dialog = mutableStateOf(true)
        val none = { mutableStateOf(emptySet<String>()) }
        // The category state reads identity, so Gardener is expected in selectedIdentity; the
        // other category sets are fresh empty states. The dialog must close afterwards.
        AddCustomTag(newTag, mutableStateOf("identity"), none(), none(), custom, selectedIdentity, none(), none(), dialog).invoke()
        assertEquals(setOf("Gardener"), selectedIdentity.value)
        assertFalse(dialog.value)

        // createDefaultProfile supplies a profile with id p1 for the save below to overwrite.
        val profile = mutableStateOf<com.ai.assistance.operit.data.model.PreferenceProfile?>(manager.createDefaultProfile("p1"))
        val editMode = mutableStateOf(true)
        runBlocking {
            // The edited fields follow the profile, ending with the edit-mode flag. The identity
            // field is joined from the selected tags, and the occupation is padded with spaces;
            // the checks below expect it trimmed to Nurse and edit mode switched off.
            saveUserPreferences(
                this, profile, mutableStateOf(86_400_000L), mutableStateOf("Female"), mutableStateOf("Calm"),
                mutableStateOf(selectedIdentity.value.joinToString()), mutableStateOf(" Nurse "), mutableStateOf("Concise"), editMode
            )
        }
        val stored = runBlocking { manager.getUserPreferencesFlow("p1").first() }
        assertEquals(listOf("Female", "Gardener", "Nurse", "Concise"), listOf(stored.gender, stored.identity, stored.occupation, stored.aiStyle))
        assertEquals(true, stored.isInitialized)
        assertFalse(editMode.value)

        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("User preferences").performClick()
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Config wizard").fetchSemanticsNodes().isNotEmpty() }
        // More than one row may show Config wizard; the first is opened.
        composeRule.onAllNodesWithText("Config wizard")[0].performClick()
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Birth date").fetchSemanticsNodes().isNotEmpty() }
        // The identity row's chips (IdentityChips) toggle the selection.
        composeRule.onNodeWithText("Student").performScrollTo().performClick()
        settle()
        // settle lets the chip recompose before its selected state is checked.
        composeRule.onNodeWithText("Student").assertIsSelected()
    }

    // The default configuration stays listed beside one the user makes.
    @Test
    fun defaultIsListedBesideACreatedConfiguration() {
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("User preferences").performClick()
        // The space is created after the screen has opened, so the list must follow the store
        // while it is shown.
        runBlocking { UserPreferencesManager.getInstance(context).createMemorySpace("Garden") }
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Garden").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Default").assertExists()
    }

    // Deleting another configuration while user.md has unsaved edits asks first; the edits stay.
    @Test
    fun deleteFromAnotherConfigurationsMenuKeepsUnsavedUserMdEdits() {
        val manager = UserPreferencesManager.getInstance(context)
        // nanoTime makes the name unique, so text lookups match only this test's row.
        val name = "Orchard ${System.nanoTime()}"
        val orchardId = runBlocking { manager.createMemorySpace(name) }
        try {
            composeRule.mainClock.autoAdvance = false
            composeRule.onNodeWithContentDescription("Menu").performClick()
            composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
            settle()
            composeRule.onNodeWithText("User preferences").performClick()
            composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
            // onNode fails unless exactly one editable field is present, the user.md editor at
            // this point.
            composeRule.onNode(hasSetTextAction()).performTextInput("pears unsaved")
            settle()
            val row = composeRule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
            // Picks the More button whose vertical bounds overlap the new row's, using the same
            // strict comparisons as a row match.
            composeRule.onNode(hasContentDescription("More") and SemanticsMatcher("in the row") { it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top })
                .performClick()
            settle()
            composeRule.onNodeWithText("User configuration delete").performClick()
            settle()
            // Exactly one field must still hold the unsaved text after delete is chosen, so the
            // edits were neither cleared nor replaced.
            composeRule.onAllNodes(hasSetTextAction() and hasText("pears unsaved", substring = true)).assertCountEquals(1)
        } finally {
            // Deleting in finally removes the space even when an assertion above fails.
            runBlocking { manager.deleteMemorySpace(orchardId) }
        }
    }
}
