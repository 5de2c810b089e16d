/*
 * Robolectric tests of ZoomSliderView as ExampleActivity hosts it, where each ratio the slider
 * reports is fed straight back through updateState. Every check reads Compose semantics nodes
 * found under the view's ComposeView: the label's text and bounds, and the slider's range and
 * current value. Drawn colours are caught by a recording Canvas, and drags are sent as
 * MotionEvents. The main looper is idled after setup, after each touch and after each test, so
 * recomposition has run before anything is read.
 */
package com.android.deviceaswebcam.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.android.deviceaswebcam.view.ExampleActivity.Companion.MAX_ZOOM_RATIO
import com.android.deviceaswebcam.view.ExampleActivity.Companion.MIN_ZOOM_RATIO
import java.time.Duration
import java.util.function.Consumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ZoomSliderViewTest {
    private lateinit var activity: ExampleActivity
    /**
     * A getter, so it always reads the zoomSlider of the activity built for the current test.
     */
    private val view get() = activity.zoomSlider

    @Before
    fun startHost() {
        // setup() runs the activity through create, start and resume, so onCreate has set the
        // content view and the listener before any test runs.
        activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle()
    }

    // Compose work left pending would starve the tests that follow of recomposition.
    @After
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun nodes(): List<SemanticsNode> {
        // Expects the view's first child to be a ComposeView whose own first child is the Compose
        // root.
        val root = ((view.getChildAt(0) as ComposeView).getChildAt(0) as RootForTest)
            .semanticsOwner.unmergedRootSemanticsNode
        // Walks the tree level by level: each level is the children of the one before, and ifEmpty
        // { null } ends the sequence at the first empty level; flatten then yields every node.
        return generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().toList()
    }

    /**
     * single throws unless exactly one node has the property, so a second text or range node would
     * fail these lookups.
     */
    private fun label() = nodes().single { SemanticsProperties.Text in it.config }
    private fun labelText() = label().config[SemanticsProperties.Text].joinToString { it.text }
    private fun slider() = nodes().single { SemanticsProperties.ProgressBarRangeInfo in it.config }
    private fun range() = slider().config[SemanticsProperties.ProgressBarRangeInfo]

    /** Whether the label's bounds in the root are its own size turned by 90 degrees. */
    private fun labelTurned(): Boolean {
        val bounds = label().boundsInRoot
        val size = label().size
        // For a square label, turned and unturned bounds would match, so the test refuses one; a
        // 40x20 label turned 90 degrees has bounds 20 wide and 40 tall.
        assertTrue(size.width != size.height)
        return bounds.width.toInt() == size.height && bounds.height.toInt() == size.width
    }

    /** Notes the colour of each rounded rectangle that the view draws, such as the slider's thumb. */
    private fun drawnColours(): Set<Int> {
        val colours = mutableSetOf<Int>()
        // The override never calls super, so round rectangles only record their paint colour and
        // are not drawn to the bitmap.
        view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawRoundRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float,
                                       paint: Paint) {
                colours += paint.color
            }
        })
        return colours
    }

    /** Drags across the slider from a tenth of its width to nine tenths, one move a fifth. */
    private fun dragAcrossSlider() {
        val bounds = slider().boundsInRoot
        val y = bounds.center.y
        val time = SystemClock.uptimeMillis()
        // For a slider 100 wide starting at 0 this gives 10, 30, 50, 70 and 90.
        val xs = (0..4).map { bounds.left + bounds.width * (1 + 2 * it) / 10 }
        xs.forEachIndexed { i, x ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                xs.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Every event shares one down time and is stamped 16 ms after the one before it.
            val event = MotionEvent.obtain(time, time + 16L * i, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            idle()
        }
    }

    @Test
    fun showsRatioOneOnTheSinglePointRangeBeforeAnyUpdate() {
        assertEquals("1.0x", labelText())
        assertEquals(1F, range().current)
        assertEquals(1F..1F, range().range)
        assertFalse(labelTurned())
    }

    @Test
    fun drawsWithTheLightSystemPaletteByDefault() {
        val colours = drawnColours()
        assertTrue(activity.getColor(android.R.color.system_primary_light) in colours)
        assertFalse(activity.getColor(android.R.color.system_primary_dark) in colours)
    }

    @Test
    @Config(qualifiers = "night")
    fun drawsWithTheDarkSystemPaletteInNightMode() {
        val colours = drawnColours()
        assertTrue(activity.getColor(android.R.color.system_primary_dark) in colours)
        assertFalse(activity.getColor(android.R.color.system_primary_light) in colours)
    }

    @Test
    fun updateStateMovesTheSliderAndRelabelsAndTurnsTheLabel() {
        view.updateState(2F, 1F, 8F, 90F, 300)
        // Moves the clock on by the full rotation duration, so the label has finished turning
        // before its bounds are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("2.0x", labelText())
        assertEquals(2F, range().current)
        assertEquals(1F..8F, range().range)
        assertTrue(labelTurned())
    }

    @Test
    fun dragReportsRatiosInsideTheRangeToTheListener() {
        view.updateState(MIN_ZOOM_RATIO, MIN_ZOOM_RATIO, MAX_ZOOM_RATIO, 0F, 0)
        idle()
        val reported = mutableListOf<Float>()
        // Wraps the activity's listener so that ratios are both recorded and fed back; without
        // that feedback the thumb would stay where it is.
        val feedBack = view.onZoomRatioChangeListener!!
        view.onZoomRatioChangeListener = Consumer { reported += it; feedBack.accept(it) }
        dragAcrossSlider()
        assertTrue(reported.size > 1)
        assertTrue(reported.all { it in MIN_ZOOM_RATIO..MAX_ZOOM_RATIO })
        // The drag runs left to right, so the last ratio reported must be larger than the first.
        assertTrue(reported.last() > reported.first())
        assertEquals("%.1fx".format(reported.last()), labelText())
    }

    @Test
    fun touchWithoutListenerChangesNothing() {
        view.updateState(MIN_ZOOM_RATIO, MIN_ZOOM_RATIO, MAX_ZOOM_RATIO, 0F, 0)
        view.onZoomRatioChangeListener = null
        idle()
        dragAcrossSlider()
        // With no listener, nothing reaches updateState, so the label and value stay at the
        // minimum.
        assertEquals("1.0x", labelText())
        assertEquals(MIN_ZOOM_RATIO, range().current)
    }
}
