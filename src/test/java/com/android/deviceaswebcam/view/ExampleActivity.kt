package com.android.deviceaswebcam.view

import android.os.Bundle
import androidx.activity.ComponentActivity
import java.util.function.Consumer

/**
 * The README's example host: it shows a ZoomSliderView as its content and, as a camera app does
 * once it has set the camera's zoom, feeds each ratio the slider reports back through updateState.
 */
class ExampleActivity : ComponentActivity() {
    lateinit var zoomSlider: ZoomSliderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        zoomSlider = ZoomSliderView(this)
        zoomSlider.onZoomRatioChangeListener = Consumer { ratio ->
            zoomSlider.updateState(ratio, MIN_ZOOM_RATIO, MAX_ZOOM_RATIO, 0F, 0)
        }
        setContentView(zoomSlider)
    }

    companion object {
        const val MIN_ZOOM_RATIO = 1F
        const val MAX_ZOOM_RATIO = 8F
    }
}
