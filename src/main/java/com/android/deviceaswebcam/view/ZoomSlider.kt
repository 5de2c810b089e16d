package com.android.deviceaswebcam.view

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

/**
 * A slider over minZoomRatio..maxZoomRatio beside a label with the ratio, such as "2.0x". The
 * slider keeps no value of its own: each value the user picks goes to onZoomRatioChange, and the
 * thumb moves when the caller passes the new zoomRatio back. The label turns to labelRotation
 * degrees over rotationDuration milliseconds.
 */
@Composable
fun ZoomSlider(
    zoomRatio: Float,
    minZoomRatio: Float,
    maxZoomRatio: Float,
    labelRotation: Float,
    rotationDuration: Int,
    onZoomRatioChange: (Float) -> Unit
) {
    val rotation by animateFloatAsState(
        targetValue = labelRotation,
        animationSpec = tween(durationMillis = rotationDuration),
        label = "labelRotation"
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Slider(
            value = zoomRatio,
            onValueChange = onZoomRatioChange,
            modifier = Modifier.weight(1F),
            valueRange = minZoomRatio..maxZoomRatio
        )
        Text(
            text = "%.1fx".format(zoomRatio),
            modifier = Modifier.rotate(rotation),
            color = MaterialTheme.colorScheme.primary
        )
    }
}
