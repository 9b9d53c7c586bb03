package com.ai.assistance.operit.data.stats

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Token usage store; one lock serialises its database access (writes, backups). */
object TokenUsageRepository {
    private val databaseLock = Mutex()

    /** Runs [block] while no other access to the token database runs. */
    suspend fun <T> withDatabaseAccess(block: suspend () -> T): T = databaseLock.withLock { block() }
}
