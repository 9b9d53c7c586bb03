/*
 * Stores the external HTTP API settings in a DataStore separate from the display settings and
 * reads them back as one ExternalHttpApiConfig. configFlow turns each snapshot into a config with
 * defaults filled in. getConfig takes the current value, and getConfigSync blocks the calling
 * thread to get it. Each save writes one key, and both hand-set and regenerated tokens pass
 * through saveBearerToken.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.externalHttpApiDataStore: DataStore<Preferences> by
        preferencesDataStore(name = "external_http_api_preferences")

/** External HTTP API settings (enabled, port, bearer token) on their own store. */
class ExternalHttpApiPreferences internal constructor(context: Context) {
    private val dataStore = context.applicationContext.externalHttpApiDataStore

    companion object {
        val ENABLED = booleanPreferencesKey("enabled")
        val PORT = intPreferencesKey("port")
        val BEARER_TOKEN = stringPreferencesKey("bearer_token")
        /**
         * Used whenever no port has been saved.
         */
        const val DEFAULT_PORT = 8094

        @Volatile private var instance: ExternalHttpApiPreferences? = null

        fun getInstance(context: Context): ExternalHttpApiPreferences =
            instance ?: synchronized(this) {
                instance ?: ExternalHttpApiPreferences(context).also { instance = it }
            }
    }

    // On a fresh store this gives enabled false, port 8094 and no saved token.
    val configFlow: Flow<ExternalHttpApiConfig> =
        dataStore.data.map { p ->
            ExternalHttpApiConfig(
                enabled = p[ENABLED] ?: false,
                port = p[PORT] ?: DEFAULT_PORT,
                bearerToken = p[BEARER_TOKEN] ?: ""
            )
        }

    // first() suspends until DataStore delivers a snapshot, then stops collecting.
    suspend fun getConfig(): ExternalHttpApiConfig = configFlow.first()

    // runBlocking holds the caller's thread until the read completes, so calling this on the main
    // thread waits on disk I/O.
    fun getConfigSync(): ExternalHttpApiConfig = kotlinx.coroutines.runBlocking { getConfig() }

    suspend fun saveEnabled(enabled: Boolean) {
        dataStore.edit { it[ENABLED] = enabled }
    }

    /** Ports outside 1..65535 are rejected. */
    suspend fun savePort(port: Int) {
        // require throws IllegalArgumentException before any edit, so 0 or 70000 leave the stored
        // port unchanged.
        require(port in 1..65535) { "Port out of range: $port" }
        dataStore.edit { it[PORT] = port }
    }

    suspend fun saveBearerToken(token: String) {
        // The token is trimmed before storing, so " abc " is stored as "abc".
        dataStore.edit { it[BEARER_TOKEN] = token.trim() }
    }

    /** Makes a new random bearer token, stores and returns it. */
    suspend fun regenerateBearerToken(): String {
        // A UUID string has 36 characters including four dashes, so this gives 32 hexadecimal
        // characters.
        val token = java.util.UUID.randomUUID().toString().replace("-", "")
        // The token is saved before it is returned, so the caller's value matches what configFlow
        // emits next.
        saveBearerToken(token)
        return token
    }
}
