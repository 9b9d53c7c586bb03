/*
 * Tests chat import through importChatHistoriesWithStatus, the function the settings
 * data-management screen calls, with four JSON formats. The formats are archived messages with
 * variants, the app's own JSON export, a legacy Gson chat list and a ChatGPT conversation export.
 * Each test writes its JSON to a cache file named after a per-instance id and runs the import with
 * fresh Compose state holders. The state must end as IMPORTED before the chat is read back from
 * the shared ChatHistoryManager.
 */
package com.ai.assistance.operit.data.repository

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.features.settings.components.ChatHistoryOperation
import com.ai.assistance.operit.ui.features.settings.screens.importChatHistoriesWithStatus
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat import formats, each through the data-management screen's import. */
@RunWith(RobolectricTestRunner::class)
class ChatImportFormatsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = ChatHistoryManager.getInstance(context)
    /**
     * System.nanoTime makes the chat id differ between test instances, so imports do not collide
     * with chats stored by earlier tests.
     */
    private val id = "import-${System.nanoTime()}"

    /**
     * Returns the status message. The same message is the failure text of the state assertion, so
     * a failed import shows why it failed.
     */
    private fun import(text: String): String {
        val file = File(context.cacheDir, "$id.json").apply { writeText(text) }
        val state = mutableStateOf(ChatHistoryOperation.IDLE)
        val message = mutableStateOf("")
        // runBlocking because the helper is not a suspend function; the import reports through the
        // two state holders.
        runBlocking { importChatHistoriesWithStatus(context, Uri.fromFile(file), state, message) }
        assertEquals(message.value, ChatHistoryOperation.IMPORTED, state.value)
        return message.value
    }

    // Archived messages keep their variants, stored in index order.
    @Test
    fun archivedMessagesImportWithVariants() = runBlocking {
        import(
            """[{"id":"$id","title":"Archived","createdAt":1700000000000,"updatedAt":1700000000000,"messages":[
              {"baseMessage":{"sender":"user","content":"hi","timestamp":10}},
              {"baseMessage":{"sender":"ai","content":"hello","timestamp":20},
               "variants":[{"variantIndex":2,"content":"hey"},{"variantIndex":1,"content":"hi there"}]}]}]"""
        )
        val chat = manager.getChatHistory(id)!!
        assertEquals(listOf("hi", "hello"), chat.messages.map { it.content })
        // The base message plus two variants gives a variantCount of 3.
        assertEquals(3, chat.messages[1].variantCount)
        // Variants are looked up by message timestamp 20. They were given as index 2 then 1, and
        // come back as index 1 ("hi there") then 2 ("hey").
        assertEquals(listOf("hi there", "hey"), manager.getMessageVariants(id, 20).map { it.content })
    }

    // A JSON export imports back with each message's variants, chosen variant and favourite mark.
    @Test
    fun jsonExportImportsBackWithVariantsAndFavourites() = runBlocking {
        import(
            """[{"id":"$id","title":"Round trip","createdAt":1700000000000,"updatedAt":1700000000000,"messages":[
              {"baseMessage":{"sender":"ai","content":"hello","timestamp":20,"selectedVariantIndex":1,"isFavorite":true},
               "variants":[{"variantIndex":1,"content":"hi there"}]}]}]"""
        )
        // Exports only this chat as JSON into a cache subdirectory; the second value of the
        // returned pair is not needed.
        val (file, _) = manager.exportChatHistories(setOf(id), ChatExportFormat.JSON, File(context.cacheDir, id))
        // The chat is deleted before re-importing, so the import below must recreate it from the
        // exported file.
        manager.deleteChatHistory(id)
        import(file.readText())
        val message = manager.getChatHistory(id)!!.messages.single()
        // Selected variant 1 and a count of 2 (base message plus one variant) must survive export
        // and re-import.
        assertEquals(listOf(1, 2), listOf(message.selectedVariantIndex, message.variantCount))
        assertEquals(true, message.isFavorite)
        assertEquals(listOf("hi there"), manager.getMessageVariants(id, 20).map { it.content })
    }

    // The legacy Gson chat list, with Gson's field form of the dates and missing fields.
    @Test
    fun legacyChatListImports() = runBlocking {
        // Both createdAt and updatedAt use this nested date and time object instead of a number.
        val date = """{"date":{"year":2024,"month":3,"day":5},"time":{"hour":8,"minute":30,"second":0,"nano":0}}"""
        val message = import(
            """[{"id":"$id","title":"Legacy","createdAt":$date,"updatedAt":$date,
               "messages":[{"sender":"user","content":"old question","timestamp":1},{"sender":"ai","content":"old answer","timestamp":2}]}]"""
        )
        // The status message reports the new, updated and skipped counts.
        assertEquals("Imported: 1 new, 0 updated, 0 skipped", message)
        val chat = manager.getChatHistory(id)!!
        assertEquals("Legacy", chat.title)
        assertEquals(listOf("user" to "old question", "ai" to "old answer"), chat.messages.map { it.sender to it.content })
        assertEquals(2024, chat.createdAt.year)
        // The legacy list has no group field, and the imported chat's group is null.
        assertEquals(null, chat.group)
    }

    // A ChatGPT export keeps the branch up to the current node, user and assistant text only.
    @Test
    fun chatGptExportImportsTheCurrentBranch() = runBlocking {
        // Builds one mapping entry: parent becomes a quoted id or JSON null, and a null role
        // produces a null message, as for the root node.
        fun node(nodeId: String, parent: String?, role: String?, text: String?, time: Int) =
            """"$nodeId":{"id":"$nodeId","parent":${parent?.let { "\"$it\"" }},"message":""" +
                (role?.let { """{"author":{"role":"$it"},"create_time":$time,"content":{"content_type":"text","parts":["$text"]}}""" } ?: "null") + "}"
        // A tree with root, then a system message, then the user question, which has two assistant
        // answers as sibling branches.
        val mapping = listOf(
            node("root", null, null, null, 0),
            node("sys", "root", "system", "be nice", 1),
            node("q", "sys", "user", "What is 2+2?", 2),
            node("a1", "q", "assistant", "5", 3),
            node("a2", "q", "assistant", "4", 4)
        ).joinToString(",")
        import("""[{"id":"$id","title":"Math","create_time":1700000000,"update_time":1700000100,"current_node":"a2","mapping":{$mapping}}]""")
        // The imported chat is stored under the source id prefixed with chatgpt_.
        val chat = manager.getChatHistory("chatgpt_$id")!!
        assertEquals("Math", chat.title)
        // Following current_node a2 back through q keeps the question and the answer "4". The
        // system node and the sibling a1 are dropped, and the assistant role becomes "ai".
        assertEquals(listOf("user" to "What is 2+2?", "ai" to "4"), chat.messages.map { it.sender to it.content })
    }
}
