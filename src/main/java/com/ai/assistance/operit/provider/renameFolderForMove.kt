/*
 * Carries out a folder move by renaming the folder's path in the repository.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.provider.MemoryDocumentsProvider.DocRef

suspend fun renameFolderForMove(repository: MemoryRepository, source: DocRef, newPath: String): Boolean {
  // Only DocRef.Directory refs are valid; the Boolean from renameFolder is returned unchanged.
  val folderRef = source as DocRef.Directory
  return repository.renameFolder(folderRef.path, newPath)
}
