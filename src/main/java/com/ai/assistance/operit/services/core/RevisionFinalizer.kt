/*
 * Settles the final message text after streaming: it stops the revision job, then copies the
 * tracker's current content into the AI message while holding the shared mutex.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.util.stream.TextStreamRevisionTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class RevisionFinalizer(
    private val revisionJob: Job?,
    private val aiMessage: Ref.ObjectRef<ChatMessage?>,
    private val revisionMutex: Mutex,
    private val revisionTracker: TextStreamRevisionTracker
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Cancelling and joining first means no revision work is still running when the final
        // content is read; a null job skips this step.
        revisionJob?.cancelAndJoin()
        (aiMessage.element ?: throw UninitializedPropertyAccessException("aiMessage")).content =
            revisionMutex.withLock {
                revisionTracker.currentContent().toString()
            }
    }
}
