/*
 * Closed set of states a migration screen moves through; the objects carry no data, while the data
 * classes carry a record count, an error message or an exported path.
 */
package com.ai.assistance.operit.ui.features.migration.screens

/** Migration state sealed class to represent different migration states */
sealed class MigrationState {
    object Initial : MigrationState()
    object InProgress : MigrationState()
    object Exporting : MigrationState()
    object Importing : MigrationState()
    data class Completed(val count: Int) : MigrationState()
    data class Failed(val error: String) : MigrationState()
    data class Exported(val path: String) : MigrationState()
    data class Imported(val count: Int) : MigrationState()
}
