/*
 * Keeps the root-command settings and the preferred Android permission level in their own
 * Preferences DataStore. Each setting is exposed as a Flow that falls back to a default when its
 * key is absent, and each is written by a suspend edit. Enums are stored by name and read back by
 * matching the name. A double-checked singleton builds the one instance and also publishes it to
 * the top-level androidPermissionPreferences. Reading that property before getInstance has run
 * throws, because it is lateinit.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A top-level delegate, so every access in the process shares one store for this file name.
 */
private val Context.androidPermissionDataStore: DataStore<Preferences> by preferencesDataStore(name = "android_permission_preferences")

/** How root commands run: libsu when available, always libsu, or always a plain `su` process. */
enum class RootCommandExecutionMode { AUTO, FORCE_LIBSU, FORCE_EXEC }

/** The app-wide Android permission preferences, set by the first [AndroidPermissionPreferences.getInstance]. */
lateinit var androidPermissionPreferences: AndroidPermissionPreferences
    /**
     * Only getInstance assigns it.
     */
    private set

/**
 * Gives Java callers an explicit static method name for reading the global instance.
 */
@JvmName("androidPermissionPreferencesInstance")
fun getAndroidPermissionPreferences(): AndroidPermissionPreferences = androidPermissionPreferences

/**
 * Root command execution settings (the execution mode and the `su` command to run) and the
 * preferred Android permission level (standard until one is chosen).
 */
class AndroidPermissionPreferences private constructor(context: Context) {
    /**
     * Uses the application context, so the singleton does not keep an Activity alive.
     */
    private val dataStore = context.applicationContext.androidPermissionDataStore

    /**
     * Matches the stored name against the entries instead of calling valueOf. A missing or unknown
     * name therefore yields AUTO instead of an exception.
     */
    val rootExecutionModeFlow: Flow<RootCommandExecutionMode> = dataStore.data.map { p ->
        RootCommandExecutionMode.entries.firstOrNull { it.name == p[ROOT_EXECUTION_MODE] } ?: RootCommandExecutionMode.AUTO
    }
    /**
     * Reads "su" until a non-blank command has been saved.
     */
    val customSuCommandFlow: Flow<String> = dataStore.data.map { it[CUSTOM_SU_COMMAND] ?: DEFAULT_SU_COMMAND }

    /**
     * Same tolerant lookup. A missing or unknown level reads as STANDARD.
     */
    val preferredPermissionLevelFlow: Flow<AndroidPermissionLevel> = dataStore.data.map { p ->
        AndroidPermissionLevel.entries.firstOrNull { it.name == p[PREFERRED_PERMISSION_LEVEL] } ?: AndroidPermissionLevel.STANDARD
    }

    suspend fun savePreferredPermissionLevel(level: AndroidPermissionLevel) {
        dataStore.edit { it[PREFERRED_PERMISSION_LEVEL] = level.name }
    }

    suspend fun saveRootExecutionMode(mode: RootCommandExecutionMode) {
        dataStore.edit { it[ROOT_EXECUTION_MODE] = mode.name }
    }

    /** A blank command means the default `su`. */
    suspend fun saveCustomSuCommand(command: String) {
        // Blank input removes the key, so the flow falls back to "su". Other input is stored
        // trimmed, e.g. "  su -c  " becomes "su -c".
        dataStore.edit { if (command.isBlank()) it.remove(CUSTOM_SU_COMMAND) else it[CUSTOM_SU_COMMAND] = command.trim() }
    }

    /**
     * Clears only the two root keys, which return the flows to AUTO and "su". The preferred
     * permission level is left as it is.
     */
    suspend fun resetRootExecutionSettings() {
        dataStore.edit {
            it.remove(ROOT_EXECUTION_MODE)
            it.remove(CUSTOM_SU_COMMAND)
        }
    }

    companion object {
        const val DEFAULT_SU_COMMAND = "su"
        private val ROOT_EXECUTION_MODE = stringPreferencesKey("root_execution_mode")
        private val CUSTOM_SU_COMMAND = stringPreferencesKey("custom_su_command")
        private val PREFERRED_PERMISSION_LEVEL = stringPreferencesKey("preferred_permission_level")

        /**
         * Volatile, so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile private var instance: AndroidPermissionPreferences? = null

        fun getInstance(context: Context): AndroidPermissionPreferences =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing callers from each
                // building an instance.
                instance ?: AndroidPermissionPreferences(context).also {
                    instance = it
                    // The global is set inside the same lock, so it always refers to the instance
                    // that getInstance returns.
                    androidPermissionPreferences = it
                }
            }
    }
}
