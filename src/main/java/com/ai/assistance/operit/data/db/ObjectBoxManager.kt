/*
 * Keeps one ObjectBox store per profile id in a concurrent map, opening it on the first get and
 * reusing it afterwards. close and closeAll take stores out of the map and close them. delete
 * closes a profile's store before removing its directory, so a later get builds a fresh, empty
 * store.
 */
package com.ai.assistance.operit.data.db

import android.content.Context
import com.ai.assistance.operit.data.model.MyObjectBox
import io.objectbox.BoxStore
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object ObjectBoxManager {

    private val stores = ConcurrentHashMap<String, BoxStore>()

    /**
     * 获取指定 profileId 的 BoxStore。
     * "default" 使用 filesDir/objectbox，其他使用 filesDir/objectbox_{profileId}。
     */
    fun get(context: Context, profileId: String): BoxStore {
        // computeIfAbsent runs the builder atomically, at most once per absent id.
        return stores.computeIfAbsent(profileId) {
            val dirName = if (profileId == "default") "objectbox" else "objectbox_$profileId"
            val directory = File(context.filesDir, dirName)
            MyObjectBox.builder()
                .androidContext(context.applicationContext)
                .directory(directory)
                .build()
        }
    }

    /**
     * 关闭指定 profile 的 BoxStore。
     */
    fun close(profileId: String) {
        stores.remove(profileId)?.close()
    }

    /**
     * 删除指定 profile 的 ObjectBox 数据目录。
     */
    fun delete(context: Context, profileId: String) {
        close(profileId)
        // This must match the name built in get, e.g. profile "work" maps to
        // filesDir/objectbox_work.
        val dirName = if (profileId == "default") "objectbox" else "objectbox_$profileId"
        val directory = File(context.filesDir, dirName)
        if (directory.exists()) {
            directory.deleteRecursively()
        }
    }

    /**
     * 关闭所有 BoxStore。
     */
    fun closeAll() {
        stores.values.forEach { it.close() }
        stores.clear()
    }
}
