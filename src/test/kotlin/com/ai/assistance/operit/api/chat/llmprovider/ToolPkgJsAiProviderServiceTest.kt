/*
 * Packs a tool package into a zip in the cache dir and installs and enables it through the package
 * manager. Its manifest declares an AI provider "echo" whose send_message hook is the JavaScript
 * function reply. The default model config is then pointed at "toolpkg:js_ai/echo", so
 * EnhancedAIService.sendMessage runs that hook. The assertions show that the chunks the hook logs
 * make up the streamed reply, the content it returns is dropped, and its outputTokens become the
 * token count. listModels is reached through ToolPkgJsAiProviderService.forEndpoint, which calls
 * the package's listModels function.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolPkgJsAiProviderServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // A model config naming a tool package's provider sends the chat to the package's
    // JavaScript hook; the pieces it logs stream into the reply, and listModels answers from its hook.
    @Test
    fun packageProviderHookAnswersAChat() = runBlocking {
        val manager = AIToolHandler.getInstance(context).getOrCreatePackageManager()
        val file = File(context.cacheDir, "js_ai.toolpkg")
        // put writes and closes each entry before the next one, so manifest.json and main.js end
        // up as separate files in the archive.
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("manifest.json", """{"package_name": "js_ai", "version": "1.0", "main": "main.js", "subpackages": [],
                "ai_providers": [{"id": "echo", "display_name": "Echo", "send_message": "reply"}]}""")
            // reply logs two JSON chunks, "JS " and "says: " plus the last message's content. With
            // "hello" they join to "JS says: hello"; the returned "unused" content never shows up
            // in the reply.
            put("main.js", """
                function reply(e) {
                  console.log(JSON.stringify({ chunk: "JS " }));
                  console.log(JSON.stringify({ chunk: "says: " + e.messages[e.messages.length - 1].content }));
                  return JSON.stringify({ content: "unused", outputTokens: 3 });
                }
                function listModels(e) { return JSON.stringify({ models: [{ id: "js-model" }] }); }
            """.trimIndent())
        }
        manager.addPackageFileFromExternalStorage(file.path)
        assertTrue(manager.enablePackage("js_ai"))
        // The endpoint has the form "toolpkg:<package_name>/<provider id>", here js_ai and echo,
        // with an empty API key.
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "", "toolpkg:js_ai/echo", "js-model")

        val service = EnhancedAIService(context)
        val reply = StringBuilder()
        // Every piece the flow emits is appended in order, with an empty history and tools turned
        // off.
        service.sendMessage("hello", emptyList(), enableTools = false).collect { reply.append(it) }
        assertEquals("JS says: hello", reply.toString())
        // The 3 comes from outputTokens in the JSON that reply returns.
        assertEquals(3, service.outputTokenCount)
        assertEquals(listOf("js-model"), ToolPkgJsAiProviderService.forEndpoint("toolpkg:js_ai/echo", "js-model").listModels())
    }
}
