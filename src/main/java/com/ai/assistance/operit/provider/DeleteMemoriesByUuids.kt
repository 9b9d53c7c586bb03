/*
 * Passes a set of memory UUIDs to the repository's batch delete and returns its Boolean result.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository

suspend fun MemoryRepository.deleteMemoriesOfDeletedDirectory(uuids: Set<String>): Boolean {
    return deleteMemoriesByUuids(uuids)
}
