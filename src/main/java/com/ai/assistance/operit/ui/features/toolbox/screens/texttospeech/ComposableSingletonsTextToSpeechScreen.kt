/*
 * Holds fixed pieces of Compose UI for a text-to-speech screen: a text hint, locale and voice
 * labels, dropdown, clear and list icons, play and stop button rows, an error-clear row and a
 * usage-instructions block. Each piece is a parameterless composable lambda that reads only string
 * resources and the current MaterialTheme. It is stored once in a private field of a single object
 * and handed out through an internal getter. Because nothing here reassigns those fields, every
 * getter call returns the same lambda instance. That lets callers pass a stable value into slot
 * parameters.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.texttospeech

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal object ComposableSingletonsTextToSpeechScreenKt {
    /**
     * Plain label lambdas like this one take no receiver, so they fit slots typed () -> Unit, such
     * as text-field labels, placeholders or icon slots.
     */
    private var lambda1885941515: @Composable () -> Unit = {
        Text(stringResource(id = R.string.tts_input_hint))
    }

    private var lambda1289994398: @Composable () -> Unit = {
        Text(stringResource(id = R.string.speech_services_simple_tts_locale))
    }

    /**
     * The content description comes from a string resource, so accessibility services announce a
     * localized label for the dropdown arrow.
     */
    private var lambda1061528347: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = stringResource(id = R.string.speech_services_dropdown_expand))
    }

    private var lambda773081490: @Composable () -> Unit = {
        Text(stringResource(id = R.string.speech_services_simple_tts_locale_follow_system))
    }

    private var lambda1607525832: @Composable () -> Unit = {
        Text(stringResource(id = R.string.speech_services_simple_tts_voice))
    }

    private var lambda1020218088: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Clear, contentDescription = stringResource(id = R.string.speech_services_simple_tts_voice_clear))
    }

    private var lambda1870149443: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.FormatListBulleted, contentDescription = stringResource(id = R.string.speech_services_simple_tts_voice_select))
    }

    /**
     * The RowScope receiver matches slots typed RowScope.() -> Unit, such as Material3 Button
     * content. The 24 dp icon, the 8 dp spacer and the titleMedium text lay out left to right
     * inside that row.
     */
    private var lambda735724122: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.PlayArrow, contentDescription = stringResource(id = R.string.tts_play), modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(id = R.string.tts_play_speech), style = MaterialTheme.typography.titleMedium)
    }

    /**
     * This mirrors the play row with the Stop icon and the stop strings, so the two rows keep the
     * same size when one replaces the other.
     */
    private var lambda1814611151: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Stop, contentDescription = stringResource(id = R.string.tts_stop), modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(id = R.string.tts_stop_speech), style = MaterialTheme.typography.titleMedium)
    }

    /**
     * The icon here is 16 dp rather than 24 dp, and the text uses the default style, so this row
     * renders smaller than the play and stop rows.
     */
    private var lambda64756868: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Clear, contentDescription = stringResource(id = R.string.tts_clear_error), modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(id = R.string.tts_clear_error_message))
    }

    /**
     * The ColumnScope receiver fits slots typed ColumnScope.() -> Unit, such as Material3 Card
     * content. The inner Column adds 16 dp padding around its three texts.
     */
    private var lambda606575359: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(stringResource(id = R.string.tts_usage_instructions), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // The body text uses onSurfaceVariant, which sets it apart visually from the bold
            // heading above.
            Text(stringResource(id = R.string.tts_usage_instructions_content), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            // Unlike the other two texts, this note is drawn in the theme's error color at
            // bodySmall size.
            Text(stringResource(id = R.string.tts_accessibility_note), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }

    /**
     * This label reads the platform's android.R cancel string rather than one from the app's own
     * resources.
     */
    private var lambda365742027: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = android.R.string.cancel))
    }

    /**
     * This uses the same voice_select resource as the list icon's content description, here shown
     * as visible text.
     */
    private var lambda1908022852: @Composable () -> Unit = {
        Text(stringResource(id = R.string.speech_services_simple_tts_voice_select))
    }

    /**
     * A RowScope text-only row, so it can fill a button slot with just the default-voice label.
     */
    private var lambda1942236785: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.speech_services_simple_tts_voice_default))
    }

    /**
     * Each getter only returns its field, so no composable is created or recomposed here; the
     * caller invokes the lambda inside its own composition.
     */
    internal final fun getLambda1885941515(): @Composable () -> Unit {
        return lambda1885941515
    }

    internal final fun getLambda1289994398(): @Composable () -> Unit {
        return lambda1289994398
    }

    internal final fun getLambda1061528347(): @Composable () -> Unit {
        return lambda1061528347
    }

    internal final fun getLambda773081490(): @Composable () -> Unit {
        return lambda773081490
    }

    internal final fun getLambda1607525832(): @Composable () -> Unit {
        return lambda1607525832
    }

    internal final fun getLambda1020218088(): @Composable () -> Unit {
        return lambda1020218088
    }

    internal final fun getLambda1870149443(): @Composable () -> Unit {
        return lambda1870149443
    }

    internal final fun getLambda735724122(): @Composable RowScope.() -> Unit {
        return lambda735724122
    }

    internal final fun getLambda1814611151(): @Composable RowScope.() -> Unit {
        return lambda1814611151
    }

    internal final fun getLambda64756868(): @Composable RowScope.() -> Unit {
        return lambda64756868
    }

    /**
     * This getter is the only one typed ColumnScope; every other getter returns either a plain
     * lambda or a RowScope lambda.
     */
    internal final fun getLambda606575359(): @Composable ColumnScope.() -> Unit {
        return lambda606575359
    }

    internal final fun getLambda365742027(): @Composable RowScope.() -> Unit {
        return lambda365742027
    }

    internal final fun getLambda1908022852(): @Composable () -> Unit {
        return lambda1908022852
    }

    internal final fun getLambda1942236785(): @Composable RowScope.() -> Unit {
        return lambda1942236785
    }
}
