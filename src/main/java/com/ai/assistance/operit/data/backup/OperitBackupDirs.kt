package com.ai.assistance.operit.data.backup

import android.os.Environment
import java.io.File

/** Backup folders under Downloads/Operit (created on first use). */
object OperitBackupDirs {
    fun operitRootDir(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Operit").apply { mkdirs() }

    private fun sub(name: String): File = File(operitRootDir(), name).apply { mkdirs() }

    fun roomDbDir(): File = sub("room_db")
    fun rawSnapshotDir(): File = sub("raw_snapshot")
    fun chatDir(): File = sub("chat")
    fun memoryDir(): File = sub("memory")
    fun modelConfigDir(): File = sub("model_config")
    fun characterCardsDir(): File = sub("character_cards")
}
