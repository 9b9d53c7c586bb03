package com.ai.assistance.operit.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

// Read failures fall back to empty preferences; any other error is rethrown.
suspend fun FlowCollector<Preferences>.handleCurrentChatIdError(error: Throwable) {
    if (error is IOException) {
        // Emitting empty preferences lets collectors continue as though no current chat id were
        // stored.
        emit(emptyPreferences())
    } else {
        throw error
    }
}
