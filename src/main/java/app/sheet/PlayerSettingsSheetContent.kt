/*
 * Draws a player settings sheet as a composable lambda over a ColumnScope and picks one of two
 * panels from the shared speedMenuOpen flag. When the flag is false it shows a titled list of
 * setting rows. Each row's click handler is an action object built with remember and handed to
 * SettingRow. When the flag is true it shows a titled list built from speeds and marks the entry
 * equal to currentSpeed. The same MutableState goes to the speed row's toggle and to every speed
 * entry's action, so both panels act on the one flag that decides which is drawn.
 */
package app.sheet

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import app.dispatch.AutoplayAction
import app.theme.AppColors
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.HighQuality
import androidx.compose.material.icons.outlined.PictureInPicture
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.SlowMotionVideo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.shimmer.SheetAction
import app.notifications.ToggleAction

/** Content of the player settings bottom sheet: the main settings list or the playback speed picker. */
internal class PlayerSettingsSheetContent(
    val speedMenuOpen: MutableState<Boolean>,
    val currentSpeed: Float,
    val onSpeedSelected: (Float) -> kotlin.Unit,
    val quality: String,
    val onDismiss: () -> kotlin.Unit,
    val onQualityClick: () -> kotlin.Unit,
    val autoplay: Boolean,
    val onAutoplayChange: () -> kotlin.Unit,
    val hasAudioTracks: Boolean,
    val onAudioTrackClick: () -> kotlin.Unit,
    val sleepTimerActive: Boolean,
    val onSleepTimerClick: () -> kotlin.Unit,
    val onPictureInPictureClick: () -> kotlin.Unit,
) : @Composable (ColumnScope) -> kotlin.Unit {
    /**
     * Reads speedMenuOpen.value during composition, so any write to that state recomposes this
     * lambda and swaps the panel without the caller passing new arguments.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        // True draws the speed picker and false draws the main list; only one panel is ever in the
        // tree at a time.
        if (this@PlayerSettingsSheetContent.speedMenuOpen.value) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Playback Speed",
                    color = AppColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
                )
                HorizontalDivider(color = AppColors.divider)
                // Selection uses exact Float equality, so if currentSpeed holds a value absent
                // from speeds, no row is highlighted or checked.
                speeds.forEach { speed ->
                    val isSelected = speed == currentSpeed
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick = remember(onSpeedSelected, speed) {
                                    SpeedSelectAction(
                                        onSpeedSelected = onSpeedSelected,
                                        speed = speed,
                                        speedMenuOpen = speedMenuOpen
                                    )
                                }
                            )
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Speed 1f reads "Normal" and every other value goes through formatSpeed,
                        // the same rule the main panel's speed row uses, so both panels label a
                        // speed alike.
                        Text(
                            text = if (speed == 1f) "Normal" else formatSpeed(speed),
                            color = if (isSelected) AppColors.accent() else AppColors.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                        // The check mark is added only to the selected row and sits at the far end
                        // because the Row uses SpaceBetween.
                        if (isSelected) {
                            Text(
                                text = "✓",
                                color = AppColors.accent(),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    // Drawn after every entry, the last included, so the list ends with a thin
                    // divider above the Column's bottom padding.
                    HorizontalDivider(thickness = 0.5.dp, color = AppColors.divider)
                }
            }
        } else {
            // Main settings panel
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Player Settings",
                    color = AppColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
                )
                HorizontalDivider(color = AppColors.divider)

                val HighQualityIcon = Icons.Outlined.HighQuality
                val SlowMotionVideoIcon = Icons.Outlined.SlowMotionVideo
                val PlayArrowIcon = Icons.Outlined.PlayArrow

                SettingRow(
                    icon = HighQualityIcon,
                    title = "Quality",
                    value = quality,
                    onClick = remember(onDismiss, onQualityClick) {
                        // Gets both the dismiss callback and the quality callback plus a fixed
                        // opcode; the order in which it runs them is set inside SheetAction.
                        SheetAction(
                            onDismiss = onDismiss,
                            onAction = onQualityClick,
                            opcode = 9
                        )
                    }
                )

                // For example, currentSpeed 1f shows "Normal", while any other speed shows
                // formatSpeed's text for it.
                val currentSpeedLabel = if (currentSpeed == 1f) "Normal" else formatSpeed(currentSpeed)
                // accentValue is true whenever the speed differs from 1f, so only a non-normal
                // speed has its value styled as an accent.
                SettingRow(
                    icon = SlowMotionVideoIcon,
                    title = "Playback Speed",
                    value = currentSpeedLabel,
                    onClick = remember {
                        // remember has no keys here, so this ToggleAction is built once and keeps
                        // the speedMenuOpen reference from the first composition for as long as
                        // this slot lives.
                        ToggleAction(
                            state = speedMenuOpen,
                            opcode = 27
                        )
                    },
                    accentValue = currentSpeed != 1f
                )

                // The label follows the autoplay argument each recomposition; the row's accent is
                // on exactly when autoplay is true.
                val autoplayLabel = if (autoplay) "On" else "Off"
                SettingRow(
                    icon = PlayArrowIcon,
                    title = "Autoplay",
                    value = autoplayLabel,
                    onClick = remember(onAutoplayChange) {
                        // The action receives only the callback and never the current autoplay
                        // value, so flipping the value depends on whatever onAutoplayChange does.
                        AutoplayAction(
                            opcode = 25,
                            onAutoplayChange = onAutoplayChange
                        )
                    },
                    accentValue = autoplay
                )

                // The Audio Track row exists only while hasAudioTracks is true and passes no
                // value, so SettingRow's default value applies.
                if (hasAudioTracks) {
                    val AudioTrackIcon = Icons.Outlined.GraphicEq
                    SettingRow(
                        icon = AudioTrackIcon,
                        title = "Audio Track",
                        onClick = remember(onDismiss, onAudioTrackClick) {
                            SheetAction(
                                onDismiss = onDismiss,
                                onAction = onAudioTrackClick,
                                opcode = 10
                            )
                        }
                    )
                }

                val SleepTimerIcon = S.a_2.a()
                // An inactive timer gives an empty value string, and accentValue follows the same
                // flag.
                val sleepTimerValue = if (sleepTimerActive) "Active" else ""
                SettingRow(
                    icon = SleepTimerIcon,
                    title = "Sleep Timer",
                    value = sleepTimerValue,
                    onClick = remember(onDismiss, onSleepTimerClick) {
                        // Keyed on onDismiss and onSleepTimerClick, so replacing either callback
                        // builds a fresh SheetAction on the next recomposition.
                        SheetAction(
                            onDismiss = onDismiss,
                            onAction = onSleepTimerClick,
                            opcode = 11
                        )
                    },
                    accentValue = sleepTimerActive
                )

                val PipIcon = Icons.Outlined.PictureInPicture
                // Shown unconditionally with no value, and it is the last row in the main panel
                // before the bottom padding.
                SettingRow(
                    icon = PipIcon,
                    title = "Picture in Picture",
                    onClick = remember(onDismiss, onPictureInPictureClick) {
                        SheetAction(
                            onDismiss = onDismiss,
                            onAction = onPictureInPictureClick,
                            opcode = 12
                        )
                    }
                )
            }
        }
    }
}
