/*
 * Holds one connection-test result and turns it into a localized status line: the outcome picks
 * the message family, and for passed or unverified results the test type picks a media-specific
 * string.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestOutcome
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestType

data class ConnectionTestItem(
    val labelResId: Int,
    val type: ModelConnectionTestType,
    val outcome: ModelConnectionTestOutcome,
    val error: String? = null,
) {
    /**
     * Only PASSED and UNVERIFIED vary by type; IMAGE, AUDIO and VIDEO get their own strings, and
     * any other type falls back to the generic success or unverified string.
     */
    fun statusText(context: Context): String {
        return when (outcome) {
            ModelConnectionTestOutcome.PASSED ->
                context.getString(
                    when (type) {
                        ModelConnectionTestType.IMAGE ->
                            R.string.test_media_image_understood
                        ModelConnectionTestType.AUDIO ->
                            R.string.test_media_audio_understood
                        ModelConnectionTestType.VIDEO ->
                            R.string.test_media_video_understood
                        else ->
                            R.string.test_connection_success
                    }
                )
            ModelConnectionTestOutcome.UNVERIFIED ->
                context.getString(
                    when (type) {
                        ModelConnectionTestType.IMAGE ->
                            R.string.test_media_image_unverified
                        ModelConnectionTestType.AUDIO ->
                            R.string.test_media_audio_unverified
                        ModelConnectionTestType.VIDEO ->
                            R.string.test_media_video_unverified
                        else ->
                            R.string.test_media_unverified
                    }
                )
            // The error is formatted into the failed message; a null error becomes an empty
            // string, so the message still shows with a blank detail.
            ModelConnectionTestOutcome.FAILED ->
                context.getString(
                    R.string.test_connection_failed,
                    error.orEmpty()
                )
        }
    }
}
