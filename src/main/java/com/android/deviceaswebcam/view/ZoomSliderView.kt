/*
 * Wraps a Compose ZoomSlider in a ComposeView so that view-based layouts can host it as an
 * ordinary FrameLayout child. The init block creates five Compose snapshot states and composes the
 * slider from them, reading each by delegation so that any later write recomposes it. Callers push
 * new values through updateState, and the slider's change callback is forwarded unchanged to
 * onZoomRatioChangeListener. The slider's own callback never writes zoomRatioState, so the
 * displayed ratio only moves when the caller sends a value back through updateState. Colors come
 * from the platform's system dynamic palette and switch with the configuration's night mode.
 */
package com.android.deviceaswebcam.view

import android.R
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.util.function.Consumer

/**
 * Holds no drawing logic of its own; all rendering is delegated to the single ComposeView child
 * added at the end of init.
 */
class ZoomSliderView: FrameLayout {

    /**
     * Ratio the slider shows; only updateState writes it, so a drag that reports a new ratio has
     * no visible effect until the caller echoes that value back.
     */
    private lateinit var zoomRatioState: MutableFloatState
    /**
     * Together with maxZoomRatioState, this bounds the slider; both start at 1F, so until
     * updateState runs the range is the single point 1..1.
     */
    private lateinit var minZoomRatioState: MutableFloatState
    private lateinit var maxZoomRatioState: MutableFloatState

    /**
     * Passed to ZoomSlider as labelRotation, and rotationDurationState as rotationDuration,
     * without any conversion here.
     */
    private lateinit var labelRotationState: MutableFloatState
    private lateinit var rotationDurationState: MutableIntState

    /**
     * Read inside the composed lambda at the moment each change is reported, so it can be set or
     * replaced after construction; while null, reported ratios are dropped.
     */
    var onZoomRatioChangeListener: Consumer<Float>? = null

    /**
     * Forwards attrs and defStyle straight to FrameLayout; the defaults let Kotlin callers omit
     * either one.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
        : super(context, attrs, defStyle)

    /**
     * Delegates with null attrs; the init block still runs, so this form builds the same content.
     */
    constructor(context: Context)
            : super(context, null)

    /**
     * Runs after whichever super constructor was chosen; the states must be assigned before
     * setContent, because the content lambda captures these lateinit properties and reads them
     * during composition.
     */
    init {
        // Defaults give ratio 1 within the range 1..1, with label rotation 0 and duration 0.
        zoomRatioState = mutableFloatStateOf(1F)
        minZoomRatioState = mutableFloatStateOf(1F)
        maxZoomRatioState = mutableFloatStateOf(1F)
        labelRotationState = mutableFloatStateOf(0F)
        rotationDurationState = mutableIntStateOf(0)

        val composeView = ComposeView(context).also {
            it.setContent {
                // Shadows the view's context with the composition's LocalContext, which color()
                // below uses to resolve resources.
                val context = LocalContext.current
                // Masks the night bits out of uiMode. For example, a configuration whose night
                // bits equal UI_MODE_NIGHT_YES gives true, while UI_MODE_NIGHT_NO or
                // UI_MODE_NIGHT_UNDEFINED gives false. Because LocalConfiguration is read here, a
                // night-mode change recomposes this block.
                val darkTheme = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_YES

                // Color scheme built from the system dynamic palette, following the night mode
                val colorScheme = remember(context, darkTheme) {
                    // Resolves a color resource id through Context.getColor and wraps the
                    // resulting ARGB int in a Compose Color.
                    fun color(id: Int) = Color(context.getColor(id))

                    // Dark branch: each role takes its *_dark system color, the inverse roles take
                    // the matching *_light colors, error roles use fixed RGB triples instead of
                    // resources, and scrim is black.
                    if (darkTheme) {
                        darkColorScheme(
                            primary = color(R.color.system_primary_dark),
                            onPrimary = color(R.color.system_on_primary_dark),
                            primaryContainer = color(R.color.system_primary_container_dark),
                            onPrimaryContainer = color(R.color.system_on_primary_container_dark),
                            inversePrimary = color(R.color.system_primary_light),
                            secondary = color(R.color.system_secondary_dark),
                            onSecondary = color(R.color.system_on_secondary_dark),
                            secondaryContainer = color(R.color.system_secondary_container_dark),
                            onSecondaryContainer = color(R.color.system_on_secondary_container_dark),
                            tertiary = color(R.color.system_tertiary_dark),
                            onTertiary = color(R.color.system_on_tertiary_dark),
                            tertiaryContainer = color(R.color.system_tertiary_container_dark),
                            onTertiaryContainer = color(R.color.system_on_tertiary_container_dark),
                            background = color(R.color.system_background_dark),
                            onBackground = color(R.color.system_on_background_dark),
                            surface = color(R.color.system_surface_dark),
                            onSurface = color(R.color.system_on_surface_dark),
                            surfaceVariant = color(R.color.system_surface_variant_dark),
                            onSurfaceVariant = color(R.color.system_on_surface_variant_dark),
                            surfaceTint = color(R.color.system_primary_dark),
                            inverseSurface = color(R.color.system_surface_light),
                            inverseOnSurface = color(R.color.system_on_surface_light),
                            error = Color(242, 184, 181),
                            onError = Color(96, 20, 16),
                            errorContainer = Color(140, 29, 24),
                            onErrorContainer = Color(249, 222, 220),
                            outline = color(R.color.system_outline_dark),
                            outlineVariant = color(R.color.system_outline_variant_dark),
                            scrim = Color.Black,
                            surfaceBright = color(R.color.system_surface_bright_dark),
                            surfaceDim = color(R.color.system_surface_dim_dark),
                            surfaceContainer = color(R.color.system_surface_container_dark),
                            surfaceContainerHigh = color(R.color.system_surface_container_high_dark),
                            surfaceContainerHighest = color(R.color.system_surface_container_highest_dark),
                            surfaceContainerLow = color(R.color.system_surface_container_low_dark),
                            surfaceContainerLowest = color(R.color.system_surface_container_lowest_dark),
                            primaryFixed = color(R.color.system_primary_fixed),
                            primaryFixedDim = color(R.color.system_primary_fixed_dim),
                            onPrimaryFixed = color(R.color.system_on_primary_fixed),
                            onPrimaryFixedVariant = color(R.color.system_on_primary_fixed_variant),
                            secondaryFixed = color(R.color.system_secondary_fixed),
                            secondaryFixedDim = color(R.color.system_secondary_fixed_dim),
                            onSecondaryFixed = color(R.color.system_on_secondary_fixed),
                            onSecondaryFixedVariant = color(R.color.system_on_secondary_fixed_variant),
                            tertiaryFixed = color(R.color.system_tertiary_fixed),
                            tertiaryFixedDim = color(R.color.system_tertiary_fixed_dim),
                            onTertiaryFixed = color(R.color.system_on_tertiary_fixed),
                            onTertiaryFixedVariant = color(R.color.system_on_tertiary_fixed_variant)
                        )
                    } else {
                        // Mirrors the dark branch with *_light colors and *_dark inverses; error
                        // and scrim are not passed here, so lightColorScheme's defaults apply. The
                        // *_fixed roles use the same resources in both branches.
                        lightColorScheme(
                            primary = color(R.color.system_primary_light),
                            onPrimary = color(R.color.system_on_primary_light),
                            primaryContainer = color(R.color.system_primary_container_light),
                            onPrimaryContainer = color(R.color.system_on_primary_container_light),
                            inversePrimary = color(R.color.system_primary_dark),
                            secondary = color(R.color.system_secondary_light),
                            onSecondary = color(R.color.system_on_secondary_light),
                            secondaryContainer = color(R.color.system_secondary_container_light),
                            onSecondaryContainer = color(R.color.system_on_secondary_container_light),
                            tertiary = color(R.color.system_tertiary_light),
                            onTertiary = color(R.color.system_on_tertiary_light),
                            tertiaryContainer = color(R.color.system_tertiary_container_light),
                            onTertiaryContainer = color(R.color.system_on_tertiary_container_light),
                            background = color(R.color.system_background_light),
                            onBackground = color(R.color.system_on_background_light),
                            surface = color(R.color.system_surface_light),
                            onSurface = color(R.color.system_on_surface_light),
                            surfaceVariant = color(R.color.system_surface_variant_light),
                            onSurfaceVariant = color(R.color.system_on_surface_variant_light),
                            surfaceTint = color(R.color.system_primary_light),
                            inverseSurface = color(R.color.system_surface_dark),
                            inverseOnSurface = color(R.color.system_on_surface_dark),
                            outline = color(R.color.system_outline_light),
                            outlineVariant = color(R.color.system_outline_variant_light),
                            surfaceBright = color(R.color.system_surface_bright_light),
                            surfaceContainer = color(R.color.system_surface_container_light),
                            surfaceContainerHigh = color(R.color.system_surface_container_high_light),
                            surfaceContainerHighest = color(R.color.system_surface_container_highest_light),
                            surfaceContainerLow = color(R.color.system_surface_container_low_light),
                            surfaceContainerLowest = color(R.color.system_surface_container_lowest_light),
                            surfaceDim = color(R.color.system_surface_dim_light),
                            primaryFixed = color(R.color.system_primary_fixed),
                            primaryFixedDim = color(R.color.system_primary_fixed_dim),
                            onPrimaryFixed = color(R.color.system_on_primary_fixed),
                            onPrimaryFixedVariant = color(R.color.system_on_primary_fixed_variant),
                            secondaryFixed = color(R.color.system_secondary_fixed),
                            secondaryFixedDim = color(R.color.system_secondary_fixed_dim),
                            onSecondaryFixed = color(R.color.system_on_secondary_fixed),
                            onSecondaryFixedVariant = color(R.color.system_on_secondary_fixed_variant),
                            tertiaryFixed = color(R.color.system_tertiary_fixed),
                            tertiaryFixedDim = color(R.color.system_tertiary_fixed_dim),
                            onTertiaryFixed = color(R.color.system_on_tertiary_fixed),
                            onTertiaryFixedVariant = color(R.color.system_on_tertiary_fixed_variant)
                        )
                    }
                }

                // Everything inside this block, including ZoomSlider, reads its colors from the
                // scheme remembered above.
                MaterialTheme(colorScheme = colorScheme) {
                    // Reading each state by delegation inside the composition subscribes this
                    // scope to it, so writes from updateState schedule a recomposition with the
                    // new values.
                    val zoomRatio by zoomRatioState
                    val minZoomRatio by minZoomRatioState
                    val maxZoomRatio by maxZoomRatioState
                    val labelRotation by labelRotationState
                    val rotationDuration by rotationDurationState
                    // onZoomRatioChange only forwards the reported value to the listener and
                    // leaves zoomRatioState alone, so ZoomSlider keeps receiving the last value
                    // passed to updateState.
                    ZoomSlider(
                        zoomRatio = zoomRatio,
                        minZoomRatio = minZoomRatio,
                        maxZoomRatio = maxZoomRatio,
                        labelRotation = labelRotation, rotationDuration = rotationDuration,
                        onZoomRatioChange = { this.onZoomRatioChangeListener?.accept(it) }
                    )
                }
            }
        }

        // Added with FrameLayout's default layout params, which match the parent in both
        // directions, so the slider fills this view.
        addView(composeView)
    } // init

    /**
     * Replaces all five displayed values in one call. The range annotations are lint hints and are
     * not checked at runtime, and nothing here enforces min ≤ ratio ≤ max. For example,
     * updateState(2f, 1f, 8f, 90f, 300) shows ratio 2 on a 1..8 slider, with labelRotation 90 and
     * rotationDuration 300 passed to ZoomSlider.
     */
    fun updateState(@FloatRange(from = 0.0) zoomRatio: Float,
                    @FloatRange(from = 0.0) minZoomRatio: Float,
                    @FloatRange(from = 0.0) maxZoomRatio: Float,
                    labelRotation: Float,
                    @IntRange(from = 0) rotationDuration: Int) {
        // Each write goes to a separate snapshot state; writing a value equal to the current one
        // does not invalidate readers, so repeating the same arguments causes no recomposition.
        this.zoomRatioState.floatValue = zoomRatio
        this.minZoomRatioState.floatValue = minZoomRatio
        this.maxZoomRatioState.floatValue = maxZoomRatio
        this.labelRotationState.floatValue = labelRotation
        this.rotationDurationState.intValue = rotationDuration
    }
} // ZoomSliderView
