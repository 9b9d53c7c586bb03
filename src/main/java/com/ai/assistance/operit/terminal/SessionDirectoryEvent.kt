/*
 * Carries a session ID and its current directory across Parcels: writeToParcel writes both strings
 * and the Creator reads them back in the same order.
 */
package com.ai.assistance.operit.terminal

import android.os.Parcel
import android.os.Parcelable

/**
 * 会话目录事件数据类：携带会话ID及其当前目录
 */
data class SessionDirectoryEvent(
    val sessionId: String,
    val currentDirectory: String,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sessionId)
        dest.writeString(currentDirectory)
    }

    class Creator : Parcelable.Creator<SessionDirectoryEvent> {
        /**
         * Reads in the order writeToParcel wrote; a null string fails the !! check with a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): SessionDirectoryEvent {
            return SessionDirectoryEvent(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SessionDirectoryEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SessionDirectoryEvent> = Creator()
    }
}
