/*
 * Declares a Context extension giving a Preferences DataStore saved under the name
 * current_chat_id, while JvmName fixes the Java-visible class name.
 */
@file:JvmName("ChatHistoryManagerKt")

package com.ai.assistance.operit.data.repository

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.currentChatIdDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "current_chat_id")
