/*
 * Renders the bottom of the fullscreen floating chat: a row of attachment toggle chips above a
 * pill-shaped text field with a hold-to-speak gesture layer and a recording overlay, plus private
 * helpers for mode buttons and a microphone button with directional drag hints. The message text
 * and every attachment flag belong to the caller; the bar only reads them and reports changes
 * through callbacks, so nothing changes on screen until the caller passes the new value back.
 * Local remembered state tracks the hold gesture (hold mode, pressed, cancel region) and whether
 * an empty field may take focus. A press held on the blank pill clears focus, starts voice
 * capture, follows the finger, and stops capture with a flag saying whether to keep the result.
 * The microphone helper works the same way: a long press starts capture, and a vertical drag
 * chooses cancel or edit on release.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.floating.FloatContext
import com.ai.assistance.operit.ui.floating.FloatingMode

import kotlin.math.absoluteValue

/** Bottom control bar with attachment chips and input pill */
@Composable
fun BottomControlBar(
        visible: Boolean,
        isRecording: Boolean,
        isProcessingSpeech: Boolean,
        showDragHints: Boolean,
        floatContext: FloatContext,
        onStartVoiceCapture: () -> Unit,
        onStopVoiceCapture: (Boolean) -> Unit,
        isWaveActive: Boolean,
        onToggleWaveMode: () -> Unit,
        onEnterEditMode: (initialContent: String) -> Unit,
        onShowDragHintsChange: (Boolean) -> Unit,
        userMessage: String,
        onUserMessageChange: (String) -> Unit,
        attachScreenContent: Boolean,
        onAttachScreenContentChange: (Boolean) -> Unit,
        attachNotifications: Boolean,
        onAttachNotificationsChange: (Boolean) -> Unit,
        attachLocation: Boolean,
        onAttachLocationChange: (Boolean) -> Unit,
        hasOcrSelection: Boolean,
        onHasOcrSelectionChange: (Boolean) -> Unit,
        onSendClick: () -> Unit,
        volumeLevel: Float,
        modifier: Modifier = Modifier
) {
    // Track if in hold-to-speak mode (as opposed to dictation mode)
    var isHoldToSpeakMode by remember { mutableStateOf(false) }

    // Track if current position is in cancel region
    var isCancelRegion by remember { mutableStateOf(false) }

    // Track if pill is currently pressed
    var isPressed by remember { mutableStateOf(false) }
    // Density turns dp into raw pixels once per composition, so the gesture code and the draw
    // lambdas compare plain pixel values.
    val density = LocalDensity.current

    // Volume history for equalizer bars
    val volumeHistory = remember { mutableStateListOf(*Array(24) { 0f }) }

    // Used to drop focus from the text field before voice capture starts and before a send, so the
    // field does not keep the soft keyboard up.
    val focusManager = LocalFocusManager.current
    // The controller can be null, which is why every show or hide call below uses a safe call and
    // then simply does nothing.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so the same requester survives recompositions; it is attached to the text field
    // and used by both the keyboard button and the tap branch of the pill gesture.
    val focusRequester = remember { FocusRequester() }
    // Gate read by focusProperties: it starts false, so an empty field cannot take focus and raise
    // the keyboard until the keyboard button or a short tap sets it true; a hold sets it false
    // again and resets it to true when the hold ends.
    var allowBlankFocus by remember { mutableStateOf(false) }

    // One height shared by the text field, the hold hit area, the recording overlay and the cancel
    // threshold, so all four stay aligned; changing it moves all of them together.
    val pillHeight = 48.dp
    // Width of the blank regions on both sides of the hold-to-speak area
    val iconRegionW = 72.dp
    // The hit area is exactly pillHeight tall, so a pointer y greater than this threshold means
    // the finger has moved below the bottom edge of the pill; at density 2.75 the threshold is 48
    // × 2.75 = 132 px.
    val cancelThresholdPx = with(density) { pillHeight.toPx() }
    // A press released before this many milliseconds counts as a tap; one still down when it
    // elapses starts hold-to-speak.
    val holdToSpeakTriggerMs = 450L

    // Update volume history when volumeLevel changes
    LaunchedEffect(volumeLevel, isPressed, isRecording) {
        // Only runs the push while a hold is active and recording; the effect reruns only when a
        // key changes, so repeated equal volume values add no bar, while a switch of isPressed or
        // isRecording to true pushes the current level once more.
        if (isPressed && isRecording && volumeHistory.isNotEmpty()) {
            // Dropping the oldest entry before appending keeps the list at 24 items, so the bars
            // scroll left as new levels arrive.
            volumeHistory.removeAt(0)
            // Clamped so a level such as 1.3 draws as 1.0 and a negative level as 0.
            volumeHistory.add(volumeLevel.coerceIn(0f, 1f))
        }
    }

    // The remembered state above lives outside this block, so hiding and showing the bar keeps the
    // hold flags, volume history and focus gate.
    AnimatedVisibility(
            visible = visible,
            modifier = modifier
    ) {
        // Send button is shown when there is text or any attachment
        val hasContent =
                userMessage.isNotBlank() ||
                        attachScreenContent ||
                        attachNotifications ||
                        attachLocation ||
                        hasOcrSelection
        // Pre-convert corner radius to pixels to avoid conversion inside drawBehind
        val cornerRadiusPx = with(density) { 10.dp.toPx() }
        // background gradient colors for the input area
        val bgGradientColors = listOf(Color(0xFF42A5F5), Color(0xFF26C6DA), Color(0xFF66BB6A))

        // Side padding of 32 dp and bottom padding of 24 dp inset the chips and the pill together
        // from the screen edges.
        Box(
            modifier =
                Modifier.fillMaxWidth().padding(start = 32.dp, end = 32.dp, bottom = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Stacks the chip row above the input with 4 dp between them; the chip row's 6 dp
            // y-offset moves only its drawing, so the chips are drawn slightly into the input area
            // without changing layout.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Attachment chips - row placed above the input and aligned with its left edge
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 12.dp).offset(y = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Read from the floating context on each recomposition, so the OCR chip
                    // follows mode changes made elsewhere.
                    val isOcrMode = floatContext.currentMode == FloatingMode.SCREEN_OCR
                    // The OCR chip counts as active both while in OCR mode and after a selection
                    // exists, which drives its selected look and its check icon.
                    val ocrActive = isOcrMode || hasOcrSelection

                    // Each of these chips shows a caller-owned flag and sends its negation on
                    // click; the bar keeps no copy, so the chip flips only after the caller passes
                    // the new value back in.
                    GlassyChip(
                            selected = attachScreenContent,
                            label = stringResource(R.string.floating_screen_content),
                            leadingIcon = Icons.Default.Check,
                            iconTint = attachScreenContent,
                            onClick = { onAttachScreenContentChange(!attachScreenContent) }
                    )

                    // Same 8 dp gap between every pair of chips.
                    Spacer(modifier = Modifier.width(8.dp))

                    // Notification chip, same toggle pattern as the screen-content chip.
                    GlassyChip(
                            selected = attachNotifications,
                            label = stringResource(R.string.floating_notification),
                            leadingIcon = Icons.Default.Check,
                            iconTint = attachNotifications,
                            onClick = { onAttachNotificationsChange(!attachNotifications) }
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // Location chip, same toggle pattern as the two chips before it.
                    GlassyChip(
                            selected = attachLocation,
                            label = stringResource(R.string.floating_position),
                            leadingIcon = Icons.Default.Check,
                            iconTint = attachLocation,
                            onClick = { onAttachLocationChange(!attachLocation) }
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // The label depends only on hasOcrSelection, so in OCR mode with no selection
                    // yet the chip still reads as the select label while already showing the check
                    // icon.
                    val ocrChipLabel =
                            if (hasOcrSelection) {
                                stringResource(R.string.floating_ocr_selected)
                            } else {
                                stringResource(R.string.floating_ocr_select)
                            }
                    // Check icon while OCR is active in either sense, crop icon otherwise.
                    val ocrChipIcon =
                            if (ocrActive) {
                                Icons.Default.Check
                            } else {
                                Icons.Default.Crop
                            }

                    // Unlike the other chips, the tint flag is fixed at true, so the icon is
                    // tinted whatever the selection state.
                    GlassyChip(
                            selected = ocrActive,
                            label = ocrChipLabel,
                            leadingIcon = ocrChipIcon,
                            iconTint = true,
                            onClick = {
                                when {
                                    // An existing selection is cleared first and the mode is left
                                    // unchanged; a second tap then falls through to the later
                                    // branches.
                                    hasOcrSelection -> {
                                        onHasOcrSelectionChange(false)
                                    }
                                    // In OCR mode with no selection, a tap leaves OCR and returns
                                    // to fullscreen.
                                    isOcrMode -> {
                                        floatContext.onModeChange(FloatingMode.FULLSCREEN)
                                    }
                                    else -> {
                                        onHasOcrSelectionChange(false)
                                        // With no selection and not in OCR mode, a tap enters
                                        // screen OCR mode so a region can be chosen.
                                        floatContext.onModeChange(FloatingMode.SCREEN_OCR)
                                    }
                                }
                            }
                    )
                }

                // Use a Box to allow proper layering of the pill and text field
                Box(
                        modifier = Modifier
                                .fillMaxWidth()
                                // Draw the soft gradient background behind the Box contents
                                // (so the pill above paints on top).
                                .drawBehind {
                                    // Without an explicit size the rectangle fills the whole draw
                                    // area, so the tint covers the Box including its 10 dp
                                    // padding; the default linear gradient runs from the top-left
                                    // to the bottom-right corner, and the 0.12 alpha keeps it
                                    // faint.
                                    drawRoundRect(
                                        brush = Brush.linearGradient(colors = bgGradientColors),
                                        cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx),
                                        alpha = 0.12f,
                                        blendMode = BlendMode.SrcOver
                                    )
                                }
                                .padding(10.dp),
                        contentAlignment = Alignment.TopStart
                ) {
                    // Pill background color depends on the hold-to-speak state
                    val pillColor = when {
                        // Checked first, so a finger in the cancel region turns the pill the error
                        // color even while still pressed.
                        isCancelRegion && isHoldToSpeakMode -> MaterialTheme.colorScheme.error
                        // A held press outside the cancel region shows a light grey pill;
                        // everything else is white.
                        isHoldToSpeakMode && isPressed -> Color(0xFFE0E0E0)
                        else -> Color.White
                    }
                    // Lighter, softer shadow for large area so it doesn't look like a mask
                    Box(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .shadow(
                                        elevation = 10.dp,
                                        shape = CircleShape,
                                        clip = false,
                                        ambientColor = Color.Black.copy(alpha = 0.06f),
                                        spotColor = Color.Black.copy(alpha = 0.10f)
                                    )
                                    .clip(CircleShape)
                                    .background(pillColor),
                            contentAlignment = Alignment.TopStart
                    ) {
                        // Text field with transparent borders on top of the pill
                        OutlinedTextField(
                            value = userMessage,
                            onValueChange = { newValue ->
                                // Allow text input when not in hold-to-speak mode
                                if (!isHoldToSpeakMode) {
                                    // Edits are forwarded only outside hold mode (the field is
                                    // also read-only then); the field shows userMessage, so text
                                    // only changes when the caller updates it.
                                    onUserMessageChange(newValue)
                                }
                            },
                            modifier = Modifier.fillMaxWidth()
                                .height(pillHeight)
                                .focusRequester(focusRequester)
                                .focusProperties {
                                    // Allow focus when there's any non-blank content,
                                    // or after a keyboard request. Otherwise block empty focus.
                                    canFocus = userMessage.isNotBlank() || allowBlankFocus
                                },
                            readOnly = isHoldToSpeakMode,
                            textStyle =
                                MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = 12.sp
                                ),
                            placeholder = {
                                if (!isHoldToSpeakMode) {
                                    // The placeholder is left out in hold mode so it does not show
                                    // beneath the recording overlay.
                                    Text(
                                        text = stringResource(R.string.floating_placeholder),
                                        color = Color.Gray,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            },
                            leadingIcon = {
                                // A small mic symbol inside the input's leading area.
                                // Clicking this toggles dictation (wave) mode on/off.
                                IconButton(
                                    onClick = {
                                        onToggleWaveMode()
                                    },
                                    modifier = Modifier.size(36.dp)
                                ) {
                                    // Tinted with the primary color while wave mode is active and
                                    // grey otherwise, so the icon shows the state the caller
                                    // reports.
                                    Icon(
                                        imageVector = Icons.Default.Mic,
                                        contentDescription = stringResource(R.string.floating_dictation),
                                        modifier = Modifier.size(18.dp),
                                        tint = if (isWaveActive) MaterialTheme.colorScheme.primary else Color.Gray
                                    )
                                }
                            },
                            trailingIcon = {
                                // Show send button when there's content and not in hold-to-speak mode
                                if (hasContent && !isHoldToSpeakMode) {
                                    // Shown only when there is text or an attachment; focus is
                                    // cleared and the keyboard hidden before onSendClick runs, so
                                    // the keyboard is already going away when the caller handles
                                    // the send.
                                    IconButton(
                                        onClick = {
                                            focusManager.clearFocus()
                                            keyboardController?.hide()
                                            onSendClick()
                                        },
                                        modifier = Modifier.size(36.dp)
                                    ) {
                                        // Send glyph drawn as a chevron whose tip sits at 15% of
                                        // the width and whose arms reach the right edge at ±35% of
                                        // the height from the centre; at 22 dp and density 2 (44
                                        // px) the tip is at 6.6 px, the bend offset is 7.92 px and
                                        // the stroke is 5.28 px.
                                        Canvas(modifier = Modifier.size(22.dp)) {
                                            val width = size.width
                                            val height = size.height
                                            val noseX = width * 0.15f
                                            val centerY = height / 2f
                                            val taper = height * 0.18f
                                            // Stroke is 12% of the height but never below 0.5 px,
                                            // so very small sizes still draw a visible line.
                                            val strokeW = (height * 0.12f).coerceAtLeast(0.5f)
                                            val p = Path()
                                            p.moveTo(width, centerY - height * 0.35f)
                                            p.lineTo(noseX + taper, centerY - taper)
                                            p.lineTo(noseX, centerY)
                                            p.lineTo(noseX + taper, centerY + taper)
                                            p.lineTo(width, centerY + height * 0.35f)
                                            drawPath(p, color = Color.Black, style = Stroke(width = strokeW, cap = StrokeCap.Round))
                                        }
                                    }
                                } else {
                                    // Show keyboard toggle button when not in voice mode
                                    if (!isHoldToSpeakMode) {
                                        // This permits blank focus, requests focus on the field
                                        // and asks for the keyboard.
                                        IconButton(
                                            onClick = {
                                                // Allow blank focus so the keyboard can be shown
                                                allowBlankFocus = true
                                                focusRequester.requestFocus()
                                                keyboardController?.show()
                                            },
                                            modifier = Modifier.size(36.dp)
                                        ) {
                                            // Keyboard glyph: an outline inset 12% from each side
                                            // with two rows of key outlines inside, all scaled
                                            // from the canvas size.
                                            Canvas(modifier = Modifier.size(18.dp)) {
                                                val strokeW = (size.width * 0.08f).coerceAtLeast(0.5f)
                                                val w = size.width
                                                val h = size.height
                                                val pad = w * 0.12f
                                                val corner = w * 0.12f
                                                drawRoundRect(Color.Black, topLeft = Offset(pad, pad), size = androidx.compose.ui.geometry.Size(w - pad * 2, h - pad * 2), cornerRadius = androidx.compose.ui.geometry.CornerRadius(corner, corner), style = Stroke(width = strokeW, cap = StrokeCap.Round))
                                                val keyY = h * 0.34f
                                                // Unified key width for better visual consistency and smoother look
                                                val keyW = w * 0.12f
                                                // Slightly larger gap to avoid cramped look
                                                val gap = w * 0.12f
                                                // The top row spans four keys and three gaps, 0.84
                                                // of the width, and startX centres it; at 18 dp and
                                                // density 2 (36 px) startX is 2.88 px and each key
                                                // starts 8.64 px after the previous one.
                                                val total = keyW * 4 + gap * 3
                                                val startX = (w - total) / 2f
                                                repeat(4) { idx ->
                                                    val kx = startX + idx * (keyW + gap)
                                                    drawRoundRect(Color.Black, topLeft = Offset(kx, keyY), size = androidx.compose.ui.geometry.Size(keyW, h * 0.18f), cornerRadius = androidx.compose.ui.geometry.CornerRadius(h * 0.06f, h * 0.06f), style = Stroke(width = strokeW, cap = StrokeCap.Round))
                                                }
                                                // The bottom row sits at 64% of the height with
                                                // three wider, shorter keys, centred with the same
                                                // formula as the top row.
                                                val bottomY = h * 0.64f
                                                val bottomKeyW = w * 0.22f
                                                val bottomGap = w * 0.12f
                                                val bottomTotal = bottomKeyW * 3 + bottomGap * 2
                                                val bottomStart = (w - bottomTotal) / 2f
                                                repeat(3) { idx ->
                                                    val kx = bottomStart + idx * (bottomKeyW + bottomGap)
                                                    drawRoundRect(Color.Black, topLeft = Offset(kx, bottomY), size = androidx.compose.ui.geometry.Size(bottomKeyW, h * 0.12f), cornerRadius = androidx.compose.ui.geometry.CornerRadius(h * 0.06f, h * 0.06f), style = Stroke(width = strokeW, cap = StrokeCap.Round))
                                                }
                                            }
                                        }
                                    } else {
                                        // In voice mode - show microphone icon to indicate voice-only mode
                                        Canvas(modifier = Modifier.size(22.dp)) {
                                            // Grey microphone shown instead of a button while
                                            // holding; it has no click handler, and its lower arc
                                            // sweeps 140 degrees from 20 degrees, measured
                                            // clockwise from the right, so it curves under the
                                            // capsule like a holder.
                                            val strokeW = (size.width * 0.11f).coerceAtLeast(0.5f)
                                            // gray
                                            val circleColor = Color.Gray
                                            val w = size.width
                                            val h = size.height

                                            // mic capsule
                                            val capsuleWidth = size.width * 0.36f
                                            // Corner radius equals half the capsule width, so both
                                            // ends of the capsule are fully round.
                                            val capsuleHeight = size.height * 0.52f
                                            drawRoundRect(
                                                color = circleColor,
                                                topLeft = Offset(
                                                    (w - capsuleWidth) / 2f,
                                                    h * 0.12f
                                                ),
                                                size = androidx.compose.ui.geometry.Size(
                                                    capsuleWidth,
                                                    capsuleHeight
                                                ),
                                                cornerRadius = androidx.compose.ui.geometry.CornerRadius(
                                                    capsuleWidth / 2f,
                                                    capsuleWidth / 2f
                                                ),
                                                style = Stroke(width = strokeW, cap = StrokeCap.Round)
                                            )

                                            // arc
                                            drawArc(
                                                color = circleColor,
                                                startAngle = 20f,
                                                sweepAngle = 140f,
                                                useCenter = false,
                                                topLeft = Offset(
                                                    w * 0.20f,
                                                    h * 0.36f
                                                ),
                                                size = androidx.compose.ui.geometry.Size(
                                                    w * 0.60f,
                                                    h * 0.50f
                                                ),
                                                style = Stroke(width = strokeW, cap = StrokeCap.Round)
                                            )

                                            // stand
                                            drawLine(
                                                color = circleColor,
                                                start = Offset(
                                                    w * 0.5f,
                                                    h * 0.80f
                                                ),
                                                end = Offset(
                                                    w * 0.5f,
                                                    h * 0.90f
                                                ),
                                                strokeWidth = strokeW,
                                                cap = StrokeCap.Round
                                            )

                                            // base
                                            drawLine(
                                                color = circleColor,
                                                start = Offset(
                                                    w * 0.36f,
                                                    h * 0.90f
                                                ),
                                                end = Offset(
                                                    w * 0.64f,
                                                    h * 0.90f
                                                ),
                                                strokeWidth = strokeW,
                                                cap = StrokeCap.Round
                                            )
                                        }
                                    }
                                }
                            },
                            singleLine = true,
                            colors =
                                OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Color.Black,
                                    unfocusedTextColor = Color.Black,
                                    cursorColor = MaterialTheme.colorScheme.primary,
                                    focusedBorderColor = Color.Transparent,
                                    unfocusedBorderColor = Color.Transparent,
                            )
                        )

                        // Place the hold-to-speak hit area on top of the input only while the
                        // input is blank, so typed text stays editable.
                        if (userMessage.isBlank()) {
                            // The hit area exists only while the text is blank; as soon as
                            // anything is typed the row leaves the composition and touches reach
                            // the text field directly.
                            Row(
                                modifier = Modifier.fillMaxWidth().height(pillHeight),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Left blank area keeps the leading icon clickable
                                Spacer(modifier = Modifier.width(iconRegionW))

                                // Fills the width between the two 72 dp spacers; on a 300 dp pill
                                // the hold zone is 300 − 144 = 156 dp wide, so the leading and
                                // trailing icons stay tappable.
                                Box(
                                    modifier =
                                    Modifier
                                        .weight(1f) // fill remaining space between the blank areas
                                        .height(pillHeight)
                                        .pointerInput(cancelThresholdPx, userMessage) {
                                            // Keyed on the threshold and the message, so the loop
                                            // restarts when either changes; each pass of the
                                            // endless loop handles one complete press, from first
                                            // down to final release.
                                            awaitPointerEventScope {
                                                while (true) {
                                                    // Setting requireUnconsumed to false still catches a
                                                    // down that another handler has already consumed.
                                                    val down =
                                                        awaitFirstDown(requireUnconsumed = false)

                                                    // Wait for either the hold timeout or an
                                                    // early release.
                                                    val releasedEarly =
                                                        withTimeoutOrNull(holdToSpeakTriggerMs) {
                                                            // Polls until the original pointer lifts or
                                                            // disappears and then returns true; if 450 ms pass
                                                            // first, withTimeoutOrNull yields null, which
                                                            // becomes false and means the press is a hold.
                                                            while (true) {
                                                                val ev = awaitPointerEvent()
                                                                val ch =
                                                                    ev.changes.firstOrNull {
                                                                        it.id == down.id
                                                                    }
                                                                if (ch == null || !ch.pressed) break
                                                            }
                                                            true
                                                        } ?: false

                                                    // Hold path: the keyboard is dismissed and capture
                                                    // starts before the flags flip, and the flags then
                                                    // switch the pill color and overlay on the next
                                                    // recomposition.
                                                    if (!releasedEarly) {
                                                        // Hold detected: hide IME, enter
                                                        // hold-to-speak and start voice capture
                                                        focusManager.clearFocus()
                                                        keyboardController?.hide()
                                                        onStartVoiceCapture()

                                                        isHoldToSpeakMode = true
                                                        isPressed = true
                                                        // Temporarily block focus to avoid IME popping on
                                                        // subsequent taps
                                                        allowBlankFocus = false

                                                        // track manual cancel and primary-up state
                                                        var userCancelledGesture = false
                                                        // Separates a real lift of the first finger from the
                                                        // pointer simply disappearing, which stops capture
                                                        // without keeping the result.
                                                        var receivedUpFromPrimary = false

                                                        // Drag tracking
                                                        isCancelRegion =
                                                            down.position.y >
                                                                    // Seeded from the down position; because the down
                                                                    // happened inside the hit area, this normally starts
                                                                    // false.
                                                                    cancelThresholdPx

                                                        // Follows the drag until the first finger lifts, a
                                                        // second finger lands, or the first pointer is no
                                                        // longer reported.
                                                        while (true) {
                                                            val ev = awaitPointerEvent()

                                                            // Two-finger gesture -> cancel and stop
                                                            // capture immediately
                                                            val activeCount =
                                                                ev.changes.count { it.pressed }
                                                            // Two or more pressed pointers cancel immediately,
                                                            // wherever they are; isCancelRegion is set too, so
                                                            // the result is discarded.
                                                            if (activeCount >= 2) {
                                                                userCancelledGesture = true
                                                                isCancelRegion = true
                                                                break
                                                            }

                                                            val primary =
                                                                ev.changes.firstOrNull {
                                                                    it.id == down.id
                                                                }
                                                            // The first pointer vanished: leaving with
                                                            // receivedUpFromPrimary still false makes the stop
                                                            // call pass false.
                                                            if (primary == null) break

                                                            if (primary.pressed) {
                                                                // pill height in px is the threshold
                                                                isCancelRegion =
                                                                    primary.position.y >
                                                                            // Pointer y is relative to the hit area, so only
                                                                            // moving below the pill cancels; with a 132 px
                                                                            // threshold, y = 150 cancels, y = 100 does not, and
                                                                            // moving above the pill (negative y) never cancels.
                                                                            cancelThresholdPx
                                                            } else {
                                                                receivedUpFromPrimary = true
                                                                // With this break, the stop call below passes true
                                                                // only when the first finger lifted, no second
                                                                // finger was seen, and the last reported position
                                                                // was inside the pill's height.
                                                                break
                                                            }
                                                        }

                                                        // Stop capture based on manual cancel flag or
                                                        // release position
                                                        onStopVoiceCapture(
                                                            !userCancelledGesture &&
                                                                    !isCancelRegion &&
                                                                    receivedUpFromPrimary
                                                        )
                                                        // Reset state
                                                        isPressed = false
                                                        // Clearing all three flags returns the pill to white
                                                        // and removes the overlay; allowBlankFocus is then
                                                        // set to true so later taps can focus again.
                                                        isCancelRegion = false
                                                        isHoldToSpeakMode = false
                                                        // allow focus again
                                                        allowBlankFocus = true
                                                    } else {
                                                        // Treat as a normal tap: focus the input
                                                        // and show the keyboard
                                                        allowBlankFocus = true
                                                        // Short tap path: allowBlankFocus is set first
                                                        // because focusProperties would otherwise refuse
                                                        // focus to the empty field, then focus is requested
                                                        // and the keyboard shown.
                                                        focusRequester.requestFocus()
                                                        keyboardController?.show()
                                                    }
                                                }
                                            }
                                        }
                                ) {}

                                // Right blank area keeps the trailing icon clickable
                                Spacer(modifier = Modifier.width(iconRegionW))
                            }
                        }
                    }

                    // Visual overlay for hold-to-speak mode - positioned at TopStart to match pill
                    if (isHoldToSpeakMode) {
                        // Drawn after the pill Box inside the same padded parent with matching
                        // height and TopStart alignment, so it lies exactly over the pill.
                        Box(
                            modifier =
                                Modifier.fillMaxWidth()
                                    .height(pillHeight),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Show equalizer bars when actively recording
                            if (isPressed && !isCancelRegion) {
                                // Draw equalizer bars using Canvas
                                Canvas(modifier = Modifier.fillMaxWidth().height(pillHeight)) {
                                    // Always 24, the fixed length the volume effect keeps.
                                    val barCount = volumeHistory.size
                                    val barWidth = 3.dp.toPx() // Bar width
                                    // The gap is 2 raw pixels, not dp, so it does not scale with
                                    // density the way the 3 dp bar width does.
                                    val barSpacing = 2f
                                    val maxBarHeight = size.height * 0.4f
                                    // At density 2 the row is 24 × 6 + 23 × 2 = 190 px wide, and
                                    // startX centres it in the pill.
                                    val totalBarsWidth = barCount * barWidth + (barCount - 1) * barSpacing
                                    val startX = (size.width - totalBarsWidth) / 2f

                                    volumeHistory.forEachIndexed { index, volume ->
                                        val x = startX + index * (barWidth + barSpacing)
                                        // Heights never drop below 10% of the maximum, so silence
                                        // still shows short stubs; with a 132 px pill the maximum
                                        // is 52.8 px and a zero level draws 5.28 px.
                                        val barHeight = maxBarHeight * volume.coerceIn(0.1f, 1f)
                                        // Each bar is centred vertically, so it grows up and down
                                        // equally.
                                        val y = (size.height - barHeight) / 2f
                                        val cornerRadius = 1.5f

                                        drawRoundRect(
                                            color = Color.Black,
                                            topLeft = Offset(x, y),
                                            size = androidx.compose.ui.geometry.Size(barWidth, barHeight),
                                            cornerRadius = CornerRadius(cornerRadius, cornerRadius)
                                        )
                                    }
                                }
                            } else {
                                // Fallback to text when not recording
                                Text(
                                    text =
                                        if (isCancelRegion) {
                                            // White text on the error-colored pill while the
                                            // finger is below the pill.
                                            stringResource(R.string.floating_release_to_cancel)
                                        } else {
                                            // Black text on a light pill when the release would
                                            // keep the recording.
                                            stringResource(R.string.floating_release_to_finish)
                                        },
                                    modifier = Modifier.align(Alignment.Center),
                                    color = if (isCancelRegion) Color.White else Color.Black,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Back button for fullscreen mode */
@Composable
private fun BackButton(floatContext: FloatContext, modifier: Modifier = Modifier) {
    // Switches the floating UI to window mode; the 42 dp button gives a larger touch target around
    // the 11 dp glyph.
    IconButton(
        onClick = { floatContext.onModeChange(FloatingMode.WINDOW) },
        modifier = modifier.size(42.dp)
    ) {
        Canvas(modifier = Modifier.size(11.dp)) {
            val strokeWidth = 2.dp.toPx()
            val color = Color.Black

            // In an 11 dp square at density 2 (22 px) the stroke goes from the right middle (22,
            // 11) up to (7.33, 0), then a separate subpath runs from (7.33, 11) to (22, 11) and
            // down to (7.33, 22).
            val path =
                Path().apply {
                    // Draw arrow with horizontal line (uniform stroke)
                    moveTo(size.width, size.height / 2) // Right arrow point
                    lineTo(size.width / 3, 0f) // Upper arrow wing
                    moveTo(size.width / 3, size.height / 2) // Middle point
                    lineTo(size.width, size.height / 2) // Horizontal line
                    lineTo(size.width / 3, size.height) // Lower arrow wing
                }

            // Round caps and joins with a 2 dp stroke keep the wing ends and the corner smooth.
            drawPath(
                path = path,
                color = color,
                style =
                    Stroke(
                        width = strokeWidth,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    )
            )
        }
    }
}

/** Minimize button for fullscreen mode */
@Composable
private fun MinimizeToVoiceBallButton(floatContext: FloatContext, modifier: Modifier = Modifier) {
    // Switches the floating UI to the voice ball mode.
    IconButton(
        onClick = { floatContext.onModeChange(FloatingMode.VOICE_BALL) },
        modifier = modifier.size(42.dp)
    ) {
        Canvas(modifier = Modifier.size(11.dp)) {
            val strokeWidth = 2.dp.toPx()
            val color = Color.Black

            // A single 2 dp horizontal stroke across the full width at mid height forms the
            // minimize glyph.
            drawLine(
                color = color,
                start = Offset(0f, size.height / 2),
                end = Offset(size.width, size.height / 2),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
        }
    }
}

/** Microphone button with directional drag hints */
@Composable
private fun MicrophoneButtonWithHints(
        isRecording: Boolean,
        isProcessingSpeech: Boolean,
        showDragHints: Boolean,
        onStartVoiceCapture: () -> Unit,
        onStopVoiceCapture: (Boolean) -> Unit,
        onEnterWaveMode: () -> Unit,
        onEnterEditMode: (String) -> Unit,
        onShowDragHintsChange: (Boolean) -> Unit,
        userMessage: String,
        modifier: Modifier = Modifier
) {
    // Receives each drag offset reported by the microphone button.
    var dragOffset by remember { mutableStateOf(0f) }
    // Passed down as state objects rather than plain booleans, so the button's gesture loop reads
    // the current value at release even though the loop was started earlier.
    val isDraggingToCancel = remember { mutableStateOf(false) }
    val isDraggingToEdit = remember { mutableStateOf(false) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Edit hint on the left, pushed 80 dp beyond the box's start edge, tinted with the primary
        // color.
        DragHint(
                visible = showDragHints,
                icon = Icons.Default.Edit,
                iconColor = MaterialTheme.colorScheme.primary,
                description = stringResource(R.string.floating_edit),
                isLeft = true,
                modifier = Modifier.align(Alignment.CenterStart).offset(x = (-80).dp)
        )

        // Cancel hint on the right, pushed 80 dp beyond the end edge, tinted with the error color.
        DragHint(
                visible = showDragHints,
                icon = Icons.Default.Delete,
                iconColor = MaterialTheme.colorScheme.error,
                description = stringResource(R.string.floating_cancel),
                isLeft = false,
                modifier = Modifier.align(Alignment.CenterEnd).offset(x = 80.dp)
        )

        // Gets both the state objects, for reading on release, and setter callbacks, for writing
        // while dragging.
        MicrophoneButton(
                isRecording = isRecording,
                isProcessingSpeech = isProcessingSpeech,
                isDraggingToCancel = isDraggingToCancel,
                isDraggingToEdit = isDraggingToEdit,
                onStartVoiceCapture = onStartVoiceCapture,
                onStopVoiceCapture = onStopVoiceCapture,
                onEnterWaveMode = onEnterWaveMode,
                onEnterEditMode = onEnterEditMode,
                onShowDragHintsChange = onShowDragHintsChange,
                onDragOffsetChange = { offset -> dragOffset = offset },
                onDraggingToCancelChange = { dragging -> isDraggingToCancel.value = dragging },
                onDraggingToEditChange = { dragging -> isDraggingToEdit.value = dragging },
                userMessage = userMessage,
                modifier = Modifier.align(Alignment.Center)
        )
    }
}

/** Directional drag hint indicator */
@Composable
private fun DragHint(
        visible: Boolean,
        icon: ImageVector,
        iconColor: Color,
        description: String,
        isLeft: Boolean,
        modifier: Modifier = Modifier
) {
    // Each hint slides by its own full width from its side: the left one enters from the left and
    // the right one from the right, fading together.
    AnimatedVisibility(
            visible = visible,
            modifier = modifier,
            enter = fadeIn(initialAlpha = 0f) + slideInHorizontally(initialOffsetX = { if (isLeft) -it else it }),
            exit = fadeOut(targetAlpha = 0f) + slideOutHorizontally(targetOffsetX = { if (isLeft) -it else it })
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon sits on the outer side and the dashed line points toward the centred
            // button.
            if (isLeft) {
                Icon(
                        imageVector = icon,
                        contentDescription = description,
                        modifier = Modifier.size(24.dp),
                        tint = iconColor
                )
                DashedLine()
            } else {
                DashedLine()
                Icon(
                        imageVector = icon,
                        contentDescription = description,
                        modifier = Modifier.size(24.dp),
                        tint = iconColor
                )
            }
        }
    }
}

/** Dashed line for drag hints */
@Composable
private fun DashedLine() {
    // A 40 × 2 dp canvas holding the dashes.
    Canvas(modifier = Modifier.width(40.dp).height(2.dp)) {
        val dashWidth = 8.dp.toPx()
        val dashGap = 8.dp.toPx()
        // Dashes of 8 dp with 8 dp gaps start at 0, 16 and 32 dp, giving three dashes, the last
        // ending at the 40 dp edge.
        var x = 0f

        while (x < size.width) {
            drawLine(
                    color = Color.Gray.copy(alpha = 0.7f),
                    start = Offset(x, 0f),
                    end = Offset(x + dashWidth, 0f),
                    strokeWidth = 2.dp.toPx(),
                    cap = StrokeCap.Round
            )
            x += dashWidth + dashGap
        }
    }
}

/** Main microphone button with gesture handling */
@Composable
private fun MicrophoneButton(
        isRecording: Boolean,
        isProcessingSpeech: Boolean,
        isDraggingToCancel: MutableState<Boolean>,
        isDraggingToEdit: MutableState<Boolean>,
        onStartVoiceCapture: () -> Unit,
        onStopVoiceCapture: (Boolean) -> Unit,
        onEnterWaveMode: () -> Unit,
        onEnterEditMode: (String) -> Unit,
        onShowDragHintsChange: (Boolean) -> Unit,
        onDragOffsetChange: (Float) -> Unit,
        onDraggingToCancelChange: (Boolean) -> Unit,
        onDraggingToEditChange: (Boolean) -> Unit,
        userMessage: String,
        modifier: Modifier = Modifier
) {
    // Secondary colors while recording or processing speech, a primary-based gradient otherwise.
    val gradientColors =
            if (isRecording || isProcessingSpeech) {
                listOf(MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.secondaryContainer)
            } else {
                listOf(MaterialTheme.colorScheme.primary.copy(alpha = 0.8f), MaterialTheme.colorScheme.primary)
            }

    // An 80 dp circle; clickable with enabled false adds no click action, so taps and drags come
    // only from the two pointerInput blocks.
    Box(
            modifier =
                    modifier.size(80.dp)
                            .shadow(elevation = 8.dp, shape = CircleShape)
                            .clip(CircleShape)
                            .background(Brush.radialGradient(gradientColors))
                            .clickable(enabled = false) {}
                            .pointerInput(Unit) {
                                // Keyed on Unit, so this detector is never restarted; a long press
                                // resets drag state, shows hints and starts capture, and a tap
                                // enters wave mode.
                                detectTapGestures(
                                        onLongPress = {
                                            onDragOffsetChange(0f)
                                            onDraggingToCancelChange(false)
                                            onDraggingToEditChange(false)
                                            onShowDragHintsChange(true)
                                            onStartVoiceCapture() // Direct voice capture
                                                    // on long press
                                        },
                                        onTap = {
                                            // Tapping the mic enters wave mode
                                            onEnterWaveMode()
                                        }
                                )
                            }
                            .pointerInput(isRecording) {
                                // Keyed on isRecording, so the block restarts when recording
                                // starts or stops; while not recording it returns at once and
                                // tracks nothing.
                                if (isRecording) {
                                    awaitPointerEventScope {
                                        while (true) {
                                            val event = awaitPointerEvent()
                                            // Only the first change in each event is followed.
                                            val change = event.changes.first()

                                            if (change.pressed) {
                                                // Offsets are measured from the button centre,
                                                // positive downward; at density 2 the button is 160
                                                // px with centre (80, 80), so a finger at (85, 200)
                                                // gives 120 down and 5 across.
                                                val dragOffset = change.position.y - size.height / 2
                                                onDragOffsetChange(dragOffset)
                                                onShowDragHintsChange(true)

                                                val horizontalOffset =
                                                        change.position.x - size.width / 2
                                                // Thresholds are raw pixels: more than 100 px down
                                                // within a 50 px horizontal band means cancel, more
                                                // than 100 px up in the same band means edit, so
                                                // both cannot be true at once.
                                                val cancelState =
                                                        dragOffset > 100f &&
                                                                horizontalOffset.absoluteValue <
                                                                        50f
                                                onDraggingToCancelChange(cancelState)

                                                val editState =
                                                        dragOffset < -100f &&
                                                                horizontalOffset.absoluteValue <
                                                                        50f
                                                onDraggingToEditChange(editState)
                                            } else {
                                                // Read from the state objects at release, so the
                                                // last values written during the drag decide.
                                                val shouldCancel = isDraggingToCancel.value
                                                val shouldEdit = isDraggingToEdit.value

                                                // Edit path: capture stops keeping its result, then
                                                // the current userMessage is handed to edit mode.
                                                if (shouldEdit && !shouldCancel) {
                                                    onStopVoiceCapture(true)
                                                    onEnterEditMode(userMessage)
                                                } else {
                                                    // Otherwise the result is kept unless the finger
                                                    // ended in the cancel zone.
                                                    onStopVoiceCapture(!shouldCancel)
                                                }

                                                // Drag state resets, and the break ends the loop;
                                                // tracking resumes only when isRecording changes and
                                                // restarts this block.
                                                onDragOffsetChange(0f)
                                                onDraggingToCancelChange(false)
                                                onDraggingToEditChange(false)
                                                break
                                            }
                                        }
                                    }
                                }
                            },
            contentAlignment = Alignment.Center
    ) {
        // Cancel is checked before edit, and both icons show only while recording; otherwise the
        // microphone icon is drawn.
        when {
            isRecording && isDraggingToCancel.value ->
                    Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription =
                                    stringResource(R.string.floating_cancel_recording),
                            modifier = Modifier.size(40.dp),
                            tint = Color.White
                    )
            isRecording && isDraggingToEdit.value ->
                    Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = stringResource(R.string.floating_edit_recording),
                            modifier = Modifier.size(40.dp),
                            tint = Color.White
                    )
            else ->
                    Icon(
                            imageVector = Icons.Default.Mic,
                            contentDescription =
                                    stringResource(R.string.floating_hold_to_speak),
                            modifier = Modifier.size(40.dp),
                            tint = Color.White
                    )
        }
    }
}
