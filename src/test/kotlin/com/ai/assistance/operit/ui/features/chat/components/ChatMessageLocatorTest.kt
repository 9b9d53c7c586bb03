/*
 * Checks the callbacks of ChatMessageLocatorSheet with two messages: tapping an entry passes its
 * timestamp to onJumpToMessage, and each press of an entry's star passes the timestamp and the new
 * favourite state.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.data.model.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatMessageLocatorTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun tappingAMessageJumpsToItsTimestampAndTheStarTogglesIt() {
        val jumps = mutableListOf<Long>()
        val favourites = mutableListOf<Pair<Long, Boolean>>()
        val messages = listOf(
            ChatMessage("user", "first question", 10L),
            ChatMessage("ai", "a long\nanswer", 20L)
        )
        composeRule.setContent {
            ChatMessageLocatorSheet(messages, 0, onJumpToMessage = { jumps += it }, onToggleFavoriteMessage = { t, f -> favourites += t to f })
        }
        // The entry shows the newline as a space, so "a long\nanswer" is found as "a long answer".
        composeRule.onNodeWithText("a long answer").performClick()
        // Index 1 is the second message's star; two presses record true and then false for
        // timestamp 20.
        composeRule.onAllNodesWithContentDescription("Favourite")[1].performClick()
        composeRule.onAllNodesWithContentDescription("Favourite")[1].performClick()
        assertEquals(listOf(20L), jumps)
        assertEquals(listOf(20L to true, 20L to false), favourites)
    }
}
