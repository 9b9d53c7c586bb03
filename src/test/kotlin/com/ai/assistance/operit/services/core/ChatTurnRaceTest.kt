/*
 * Reproduces two races in the chat layer under Robolectric: a message added while an opened chat's
 * stored messages are still loading, and a reply deleted while its turn is still running. Each
 * test controls timing so that the competing change lands at a fixed point. The first test queues
 * every coroutine task and runs each by hand. The second holds the local chat server's reply on a
 * latch. Both tests use the application context and the chat store behind ChatHistoryManager, and
 * awaitMain pumps the main looper while they wait.
 */
package com.ai.assistance.operit.services.core

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTurnRaceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, so each use calls getInstance again instead of keeping one reference for
     * the whole test instance.
     */
    private val manager get() = ChatHistoryManager.getInstance(app)

    /**
     * Polls the condition and runs all pending main-looper work between checks, because
     * Robolectric runs posted main-thread tasks only when the looper is idled. It sleeps 50 ms per
     * round and fails with "condition not met" after 20 seconds.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun aMessageAddedWhileTheOpenedChatLoadsStaysShown() {
        val chatId = runBlocking { manager.createNewChat("Load").id.also { manager.addMessage(it, ChatMessage("user", "stored", 1L)) } }
        // The delegate's own collectors stay off; the load runs on a dispatcher whose tasks the test runs.
        val delegate = ChatHistoryDelegate(app, CoroutineScope(Job().apply { cancel() }))
        // Every task the load's dispatcher receives waits here until the test runs it, so the load
        // advances one dispatch at a time.
        val tasks = LinkedBlockingQueue<Runnable>()
        delegate._currentChatId.value = chatId
        // The executor never runs anything itself, so even the launched coroutine's first step is
        // queued rather than started.
        CoroutineScope(Executor { tasks.put(it) }.asCoroutineDispatcher()).launch { delegate.loadChatMessages(chatId) }
        // Waits, pumping the main looper, until the queue holds a task, then takes that task.
        fun nextTask(): Runnable {
            var task: Runnable? = null
            awaitMain { tasks.poll().also { task = it } != null }
            return task!!
        }
        // Runs the load's first queued step. The task that step queues next is taken below and
        // held back unrun.
        nextTask().run()
        val applyLoaded = nextTask() // the load has read the store
        // The message is added while the loaded list is still unapplied. Applying that list
        // afterwards must keep "sent" after "stored" instead of replacing it.
        runBlocking { delegate.addMessageToChat(chatId, ChatMessage("user", "sent")) }
        applyLoaded.run()
        assertEquals(listOf("stored", "sent"), delegate.chatHistory.value.map { it.content })
    }

    @Test
    fun aReplyDeletedWhileItsTurnRunsStaysDeleted() {
        // Holds the server's reply until counted down, which keeps the turn open while the test
        // deletes.
        val gate = CountDownLatch(1)
        val server = StandInChatServer().apply { replyGate = gate; start() }
        try {
            runBlocking {
                ModelConfigManager(app).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            }
            val chatId = runBlocking { manager.createNewChat("Delete") }.id
            val viewModel = ChatViewModel(app)
            awaitMain { viewModel.currentChatId.value == chatId }
            viewModel.sendTextMessage("hello", chatId)
            // Two entries means the user message and one more entry are shown, and the index-1
            // entry is then removed. A seen request means the turn reached the server.
            awaitMain { viewModel.chatHistory.value.size == 2 && synchronized(server.seenRequests) { server.seenRequests.isNotEmpty() } }
            viewModel.deleteMessage(1)
            // Waits for the delete to reach the store before the reply is released.
            awaitMain { runBlocking { manager.getChatHistory(chatId) }!!.messages.size == 1 }
            // Lets the server answer. The finishing turn must not bring the deleted reply back,
            // either in the store or in the view model.
            gate.countDown()
            awaitMain { viewModel.core.messageProcessingDelegate.activeStreamingChatIds.value.isEmpty() }
            assertEquals(listOf("hello"), runBlocking { manager.getChatHistory(chatId) }!!.messages.map { it.content })
            assertEquals(listOf("hello"), viewModel.chatHistory.value.map { it.content })
        } finally {
            // Counting down an already released latch does nothing. Doing it here also frees a
            // server thread left waiting when an assertion failed earlier.
            gate.countDown()
            server.stop()
        }
    }
}
