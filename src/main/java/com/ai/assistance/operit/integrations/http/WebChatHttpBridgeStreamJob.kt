/*
 * Streams one web chat send to a client as server-sent events over a pipe. It switches the app to
 * the target chat and stages the attachments and user text. It then emits start and user_message
 * events, triggers the send, and relays sanitized response chunks until the chat reaches its final
 * state. All events go through one buffered UTF-8 writer that `use` closes on every exit,
 * including early returns. On cancellation, disconnect or other failure, the in-flight message is
 * cancelled for whatever chat id activeChatId holds at that moment.
 */
package com.ai.assistance.operit.integrations.http

import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.integrations.externalchat.ExternalChatResponseSanitizer
import com.ai.assistance.operit.util.AppLogger
import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PipedOutputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.withTimeoutOrNull

/**
 * activeChatId is read only in the catch blocks, so it reflects the chat active when the failure
 * happens, not the chatId passed in.
 */
internal suspend fun WebChatHttpBridge.streamJob(
    pipeOutput: PipedOutputStream,
    chatId: String,
    attachments: List<AttachmentInfo>,
    messageText: String,
    request: WebSendMessageRequest,
    activeChatId: AtomicReference<String>
) {
    // Closing this writer via use also closes the pipe, which is what ends the SSE stream for the
    // reading side.
    val rawWriter = BufferedWriter(OutputStreamWriter(pipeOutput, StandardCharsets.UTF_8), 8 * 1024)
    rawWriter.use { writer ->
        try {
            // The second argument is true only when the core is currently on a different chat than
            // the requested one.
            val contextSwitched = switchAppChatContext(chatId, core.currentChatId.value != chatId)
            // A failed switch sends a single error event and stops before anything is staged or
            // sent.
            if (!contextSwitched) {
                writeSseEvent(
                    writer,
                    WebChatStreamEvent(
                        type = "error",
                        chatId = chatId,
                        errorMessage = "Failed to switch chat context"
                    )
                )
                return
            }
            val renderPreferences = resolveStructuredRenderPreferences(chatId)

            // Staged attachments are cleared first so that leftovers from an earlier input are not
            // sent with this message.
            core.clearAttachments()
            val uploadedAttachments = core.attachmentDelegate.addAttachments(attachments)
            core.updateUserMessage(messageText)
            val createdAt = System.currentTimeMillis()
            // The id combines chatId, "user" and the millisecond timestamp; for chat "c1" at 1000
            // ms it is "c1:user:1000", so two sends in the same millisecond share an id.
            val userMessage = WebChatMessage(
                id = "$chatId:user:$createdAt",
                sender = "user",
                content = messageText,
                timestamp = createdAt,
                rawContent = messageText,
                attachments = uploadedAttachments.map { attachment ->
                    WebMessageAttachment(
                        attachment.filePath,
                        attachment.fileName,
                        attachment.mimeType,
                        attachment.fileSize,
                        assetUrl = registerAsset(attachment.filePath, attachment.mimeType)
                    )
                }
            )

            writeSseEvent(
                writer,
                WebChatStreamEvent(
                    type = "start",
                    chatId = chatId
                )
            )
            writeSseEvent(
                writer,
                WebChatStreamEvent(
                    type = "user_message",
                    chatId = chatId,
                    message = userMessage
                )
            )
            // The start and user_message events are written before this call, so the client sees
            // its own message before any response chunk.
            core.sendUserMessage(
                isContinuationInput = true
            )

            // This waits at most 10,000 ms for responseStream to return; a null result means a
            // timeout and becomes an error event.
            val stream = withTimeoutOrNull(10_000) {
                responseStream(chatId)
            } ?: run {
                writeSseEvent(
                    writer,
                    WebChatStreamEvent(
                        type = "error",
                        chatId = chatId,
                        errorMessage = "Timed out while waiting for response stream"
                    )
                )
                return
            }
            val sanitizedStream = ExternalChatResponseSanitizer.sanitizeStream(
                sourceStream = stream,
                returnToolStatus = request.returnToolStatus
            )
            val assistantContent = StringBuilder()
            // Adding 1 keeps the assistant timestamp strictly after the user message's, even when
            // both are read in the same millisecond.
            val assistantCreatedAt = System.currentTimeMillis() + 1

            // Every chunk shares one StringBuilder, so assistantContent accumulates the whole
            // reply. The `this` passed as jobOwner is the bridge itself, because neither enclosing
            // lambda has a receiver.
            sanitizedStream.collect { chunk ->
                collectStreamChunk(
                    chunk = chunk,
                    assistantContent = assistantContent,
                    jobOwner = this,
                    writer = writer,
                    chatId = chatId,
                    assistantCreatedAt = assistantCreatedAt,
                    renderPreferences = renderPreferences
                )
            }

            // An Error final state is reported in place of assistant_done, even though chunks may
            // already have been streamed.
            val finalState = awaitFinalState(chatId)
            if (finalState is InputProcessingState.Error) {
                writeSseEvent(
                    writer,
                    WebChatStreamEvent(
                        type = "error",
                        chatId = chatId,
                        errorMessage = finalState.message
                    )
                )
                return
            }

            // The finished message is reread from the bridge rather than built from
            // assistantContent.
            val finalAssistantEvent =
                latestAssistantMessage(chatId, request.returnToolStatus)

            writeSseEvent(
                writer,
                WebChatStreamEvent(
                    type = "assistant_done",
                    chatId = chatId,
                    message = finalAssistantEvent
                )
            )
        } catch (cancellation: CancellationException) {
            // The message is cancelled first and the exception is then rethrown, so coroutine
            // cancellation still propagates.
            core.cancelMessage(activeChatId.get())
            throw cancellation
        } catch (error: IOException) {
            // An IOException is treated as a client disconnect: it is logged at info level, and no
            // event is written because the pipe is unusable.
            AppLogger.i("WebChatHttpBridge", "Web SSE client disconnected for chatId=$chatId")
            core.cancelMessage(activeChatId.get())
        } catch (error: Exception) {
            AppLogger.e("WebChatHttpBridge", "Web SSE stream failed for chatId=$chatId", error)
            // The write is wrapped because it may fail itself; cancellation then still runs.
            runCatching {
                writeSseEvent(
                    writer,
                    WebChatStreamEvent(
                        type = "error",
                        chatId = chatId,
                        errorMessage = error.message ?: "Unknown error"
                    )
                )
            }
            core.cancelMessage(activeChatId.get())
        }
    }
}
