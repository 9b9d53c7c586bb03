/*
 * Opens the Memory screen from the main activity's drawer, with the view model's repository
 * factory swapped for the in-memory one, and checks the graph through its content description. One
 * test fills the create dialog and waits for the description to count one memory. The other seeds
 * a memory in the factory and taps the graph until its details show. tearDown puts the real
 * repository factory back, because the factory is set on the view model class and would otherwise
 * carry into later tests.
 */
package com.ai.assistance.operit.ui.features.memory

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onAllNodesWithText
import com.ai.assistance.operit.data.model.Memory
import kotlinx.coroutines.runBlocking
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemoryScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() {
        MemoryViewModel.repositoryFactory = { c, id -> MemoryRepository(c, id) }
    }

    /**
     * Moves the Compose clock one second forward and waits for idle, letting time-driven UI catch
     * up between steps.
     */
    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    // From the drawer, create a memory; the graph shows it.
    @Test
    fun createMemoryFromTheMemoryScreen() {
        MemoryViewModel.repositoryFactory = { c, id -> InMemoryMemoryRepository(c, id) }
        composeRule.onNodeWithContentDescription("Menu").performClick()
        // Matching both the text and a click action picks the drawer entry rather than any other
        // text reading Memory.
        composeRule.onNode(hasText("Memory") and hasClickAction()).performClick()
        settle()
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasContentDescription("Memory graph", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithContentDescription("Create Memory").performClick()
        settle()
        composeRule.onNodeWithText("Title").performTextInput("Coffee")
        composeRule.onNodeWithText("Content").performTextInput("likes espresso")
        composeRule.onNodeWithText("Memory save").performClick()
        settle()
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasContentDescription("Memory graph: 1 memories, 0 links")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    // A tap on a memory in the graph opens its details.
    @Test
    fun tapOnAMemoryOpensItsDetails() {
        MemoryViewModel.repositoryFactory = { c, id ->
            InMemoryMemoryRepository(c, id).apply { runBlocking { saveMemory(Memory(title = "Coffee", content = "likes espresso")) } }
        }
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Memory") and hasClickAction()).performClick()
        settle()
        val graph = hasContentDescription("Memory graph: 1 memories", substring = true)
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(graph).fetchSemanticsNodes().isNotEmpty() }
        // The layout settles the lone memory at the graph's centre.
        composeRule.waitUntil(20_000) {
            // The tap and settle run on every poll, so a tap that misses while the node is still
            // moving is simply tried again.
            composeRule.onNode(graph).performTouchInput { click(center) }
            settle()
            composeRule.onAllNodesWithText("likes espresso").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
