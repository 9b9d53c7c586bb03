package com.ai.assistance.operit.terminal.provider.filesystem

/**
 * File system provider interface
 *
 * Defines standard file system operations:
 * - Read/write files
 * - Create/delete directories
 * - List directory contents
 * - Get file metadata
 */
interface FileSystemProvider {

    // ==================== Basic File Operations ====================

    /**
     * Read file content as string
     */
    suspend fun readFile(path: String): String

    /**
     * Read file content as bytes
     */
    suspend fun readFileBytes(path: String): ByteArray

    /**
     * Read file with byte limit (for partial reads)
     */
    suspend fun readFileWithLimit(path: String, maxBytes: Int): String

    /**
     * Read a sample of the file's bytes
     * @param path File path
     * @param sampleSize Number of bytes to read
     */
    suspend fun readFileSample(path: String, sampleSize: Int = 512): ByteArray

    /**
     * Read specific lines from file
     */
    suspend fun readFileLines(path: String, startLine: Int, endLine: Int): String

    /**
     * Write content to file
     * @param path File path
     * @param content Content to write
     * @param append If true, append to file; if false, overwrite
     */
    suspend fun writeFile(path: String, content: String, append: Boolean = false): OperationResult

    /**
     * Write bytes to file
     */
    suspend fun writeFileBytes(path: String, bytes: ByteArray): OperationResult

    // ==================== File Management ====================

    /**
     * Copy file or directory
     */
    suspend fun copy(sourcePath: String, destPath: String, recursive: Boolean = true): OperationResult

    /**
     * Move/rename file or directory
     */
    suspend fun move(sourcePath: String, destPath: String): OperationResult

    /**
     * Delete file or directory
     * @param path Path to delete
     * @param recursive If true, delete directory recursively
     */
    suspend fun delete(path: String, recursive: Boolean = false): OperationResult

    // ==================== Directory Operations ====================

    /**
     * Create directory
     * @param path Directory path
     * @param createParents If true, create parent directories as needed
     */
    suspend fun createDirectory(path: String, createParents: Boolean = false): OperationResult

    /**
     * List directory contents
     * @param path Directory path
     * @return List of FileInfo for entries in the directory
     */
    suspend fun listDirectory(path: String): List<FileInfo>

    /**
     * Find files matching pattern
     * @param basePath Base directory to search
     * @param pattern Search pattern
     * @param maxDepth Maximum search depth
     * @param caseInsensitive Case-insensitive search
     * @return List of matching file paths
     */
    suspend fun findFiles(
        basePath: String,
        pattern: String,
        maxDepth: Int = -1,
        caseInsensitive: Boolean = false
    ): List<String>

    // ==================== File Information ====================

    /**
     * Get file or directory metadata
     */
    suspend fun getFileInfo(path: String): FileInfo

    /**
     * Check if path exists
     */
    suspend fun exists(path: String): Boolean

    /**
     * Check if path is a directory
     */
    suspend fun isDirectory(path: String): Boolean

    /**
     * Check if path is a file
     */
    suspend fun isFile(path: String): Boolean

    /**
     * Get line count for a file
     */
    suspend fun getLineCount(path: String): Int

    /**
     * Get file size in bytes
     */
    suspend fun getFileSize(path: String): Long

    /**
     * Get file permissions as string
     */
    suspend fun getPermissions(path: String): String

    /**
     * Result of a file system operation
     */
    data class OperationResult(
        val success: Boolean,
        val message: String = "",
        val data: Any? = null
    )

    /**
     * File information
     */
    data class FileInfo(
        val name: String,
        val isDirectory: Boolean,
        val size: Long,
        val permissions: String,
        val lastModified: String
    )
}
