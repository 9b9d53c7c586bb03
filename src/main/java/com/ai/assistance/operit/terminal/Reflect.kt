/*
 * Wraps a raw integer file descriptor in a java.io.FileDescriptor by writing its private
 * descriptor field through reflection.
 */
package com.ai.assistance.operit.terminal

import java.io.FileDescriptor
import java.io.IOException

/**
 * 反射工具类 - 用于创建FileDescriptor等底层操作
 */
object Reflect {
    /**
     * 从整数文件描述符创建FileDescriptor对象
     *
     * @param fd 整数文件描述符
     * @return FileDescriptor对象
     * @throws IOException 如果创建失败
     */
    @Throws(IOException::class)
    fun getFileDescriptor(fd: Int): FileDescriptor {
        val fd_obj = FileDescriptor()
        return try {
            val descField = FileDescriptor::class.java.getDeclaredField("descriptor")
            // The field is private, so access checks must be lifted before it can be set.
            descField.isAccessible = true
            descField.set(fd_obj, fd)
            fd_obj
        } catch (e: Exception) {
            // Any reflection failure, such as a missing field or denied access, comes out as an
            // IOException with the cause kept.
            throw IOException("Failed to create FileDescriptor from integer fd", e)
        }
    }
}
