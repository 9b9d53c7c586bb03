/*
 * Checks two chat-core helpers. AIMessageManager.topUsedPackages counts tool-package use in a chat
 * history; the status-tag removers strip status tags from text. Each tool call is built as a <tool
 * name=...> string by call.
 */
package com.ai.assistance.operit.core.chat

import com.ai.assistance.operit.data.model.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AIMessageManagerTest {
    private fun call(name: String, params: String = "") = "<tool name=\"$name\">$params</tool>"

    @Test
    fun warmUpPackagesAreTheMostUsedFirstWithTiesInFirstSeenOrder() {
        // Traced counts: "web" gets 2 (web:search, web:open), "maps" gets 2 (the use_package
        // parameter and maps:route), "files" gets 1, and read_file has no package prefix. web
        // appears before maps, so the tie keeps that order. notes:add is only in the user message
        // and is missing from the result, even though files with the same count is kept.
        val messages = listOf(
            ChatMessage("ai", call("web:search") + call("read_file") + call("use_package", "<param name=\"package_name\">maps</param>")),
            ChatMessage("user", call("notes:add")),
            ChatMessage("ai", call("maps:route") + call("web:open") + call("files:list"))
        )

        val top = AIMessageManager.topUsedPackages(messages)

        assertEquals(listOf("web" to 2, "maps" to 2, "files" to 1), top.map { it.packageName to it.count })
    }

    @Test
    fun statusTagsAreRemovedFromText() {
        // Both the paired and the self-closing form are removed, and so is the space before the
        // tag: "Hello " becomes "Hello".
        assertEquals("Hello", removeStatusTags("Hello <status type=\"memory\">saved</status>"))
        assertEquals("Done", MemoryStatusTagRemover("Done<status type=\"complete\"/>"))
    }
}
