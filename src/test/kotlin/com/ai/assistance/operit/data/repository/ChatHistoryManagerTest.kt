/*
 * Tests ChatHistoryManager through the instance returned by getInstance. It covers message paging
 * and summary windows, literal text search, deletion rules for the current and locked chats,
 * rebinding chats between character cards, and listing branch chats. Chats are built with
 * chatWith, which creates a chat and appends the given messages in order. Checks use the ids of
 * chats created in the same test, and in one place a >= count, because other chats may be stored
 * too.
 */
package com.ai.assistance.operit.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatHistoryManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The manager comes from getInstance rather than a constructor, and chats created by other
     * tests can be visible to it.
     */
    private val manager = ChatHistoryManager.getInstance(context)

    /**
     * Creates a chat titled "t", adds each message in argument order, and returns the new chat's
     * id.
     */
    private suspend fun chatWith(vararg messages: ChatMessage): String {
        val chat = manager.createNewChat("t")
        messages.forEach { manager.addMessage(chat.id, it) }
        return chat.id
    }

    // Messages are stored and paged through the first commit's loaders.
    @Test
    fun pagesMessagesAndLoadsFromLatestSummary() = runTest {
        val id = chatWith(
            ChatMessage("user", "a", 1), ChatMessage("ai", "b", 2), ChatMessage("summary", "s", 3),
            ChatMessage("user", "c", 4), ChatMessage("ai", "d", 5)
        )
        assertEquals(listOf("a", "b", "s", "c", "d"), manager.loadChatMessages(id).map { it.content })
        // The order is passed with surrounding spaces, " DESC ", and must still mean descending:
        // the newest two messages, d then c.
        assertEquals(listOf("d", "c"), manager.loadChatMessages(id, limit = 2, order = " DESC ").map { it.content })
        // Arguments 1 and 2 select the second and third stored messages, b and s.
        assertEquals(listOf("b", "s"), manager.loadChatMessagesRange(id, 1, 2).map { it.content })
        // Messages with a timestamp below 5, newest first, at most 2: c (timestamp 4), then s
        // (timestamp 3).
        assertEquals(listOf("c", "s"), manager.loadChatMessagesDesc(id, beforeTimestampExclusive = 5, limit = 2).map { it.content })
        // The window starts at the latest summary, timestamp 3, and includes it.
        assertEquals(listOf("s", "c", "d"), manager.loadMessagesAfterLatestSummaryInRange(id).map { it.content })
        // No summary before timestamp 3: the window starts at the first message.
        assertEquals(listOf("a", "b"), manager.loadMessagesAfterLatestSummaryInRange(id, beforeTimestampExclusive = 3).map { it.content })
    }

    @Test
    fun searchTreatsWildcardsLiterally() = runTest {
        val plain = chatWith(ChatMessage("user", "cost is 100 dollars", 1))
        val percent = chatWith(ChatMessage("user", "rate 100% sure", 1))
        // Only the chat with a literal percent sign matches "100%". If % acted as a wildcard, the
        // "100 dollars" chat would match as well.
        assertEquals(setOf(percent), manager.searchChatIdsByContent("100%"))
        assertTrue(plain in manager.searchChatIdsByContent("100"))
        // A query of only spaces returns no chats.
        assertEquals(emptySet<String>(), manager.searchChatIdsByContent("  "))
    }

    // Current chat id store, cleared when that chat is deleted; locked chats stay.
    @Test
    fun deletingCurrentChatClearsCurrentIdButLockedChatStays() = runTest {
        val locked = chatWith(ChatMessage("user", "x", 1))
        // A locked chat is not deleted, and deleteChatHistory reports that by returning false.
        manager.updateChatLocked(locked, true)
        assertFalse(manager.deleteChatHistory(locked))
        val chat = manager.createNewChat("current")
        // A newly created chat becomes the current chat id.
        assertEquals(chat.id, manager.currentChatIdFlow.first())
        assertTrue(manager.deleteChatHistory(chat.id))
        assertNull(manager.currentChatIdFlow.first())
        assertTrue(manager.chatHistoriesFlow.first().any { it.id == locked })
    }

    @Test
    fun reassignsUnboundChatsAndDeletesByBinding() = runTest {
        val a = manager.createNewChat("a", characterCardName = "Old")
        val unbound = manager.createNewChat("b")
        // null selects chats with no bound card. The count is >= 1 because unbound chats from
        // other tests may be reassigned too.
        assertTrue(manager.reassignChatsToCharacterCard(null, "New") >= 1)
        // Exactly one chat is bound to "Old", the one created above.
        assertEquals(1, manager.reassignChatsToCharacterCard("Old", "New2"))
        assertEquals("New", manager.getChatHistory(unbound.id)!!.characterCardName)
        // Deleting by binding returns the number of chats removed, and the chat moved to "New2" is
        // then gone.
        assertEquals(1, manager.deleteChatsByCharacterCardBinding("New2"))
        assertNull(manager.getChatHistory(a.id))
    }

    // A renamed character card keeps its chats (they are bound to it by name).
    @Test
    fun renamingACharacterCardMovesItsChats() = runTest {
        // The rename goes through CharacterCardManager, and the chat bound to the old name must
        // then carry the new name.
        val cards = CharacterCardManager.getInstance(context)
        val id = cards.createCharacterCard(CharacterCard(id = "", name = "Ann"))
        val chat = manager.createNewChat("c", characterCardName = "Ann")
        cards.updateCharacterCard(cards.getCharacterCard(id).copy(name = "Anna"))
        assertEquals("Anna", manager.getChatHistory(chat.id)!!.characterCardName)
    }

    @Test
    fun branchesFlowListsChildChats() = runTest {
        val parent = manager.createNewChat("p")
        manager.createNewChat("child", parentChatId = parent.id)
        // A chat created with parentChatId is listed among that parent's branches, found by its
        // title.
        assertEquals(listOf("child"), manager.getBranchesFlow(parent.id).first().map { it.title })
    }
}
