package com.ai.assistance.operit.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.Date

/** A chat turn queued for automatic memory extraction. */
@Entity
class MemoryAutoSaveCandidate(
    @Id var id: Long = 0,
    var chatId: String = "",
    var triggerMessageTimestamp: Long = 0,
    var createdAt: Date = Date(),
    var updatedAt: Date = Date(),
    var status: String = "pending",
    var attemptCount: Int = 0,
    var lastError: String? = null,
    var sourceType: String = "chat"
)
