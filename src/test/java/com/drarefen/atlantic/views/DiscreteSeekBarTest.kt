/*
 * Checks, under Robolectric, that the numeric transformer of DiscreteSeekBar sets the text of the
 * bubble drawn while the bar is pressed. It covers a lambda transformer and a subclassed one. Each
 * test builds a laid-out bar with newSeekBar and sets min, max and a transformer. It then changes
 * progress, either directly or through a touch, and reads what a draw put on the canvas through
 * drawnTexts.
 */
package com.drarefen.atlantic.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The bubble of a pressed seek bar shows the value its transformer makes of the progress. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class DiscreteSeekBarTest {

    /**
     * Width is forced to 400 and height is left unspecified, so the bar picks its own height.
     * Layout then gives the bar a non-zero size, which drawnTexts needs because a bitmap cannot be
     * created with zero width or height.
     */
    private fun newSeekBar(): DiscreteSeekBar {
        val seekBar = DiscreteSeekBar(ApplicationProvider.getApplicationContext())
        seekBar.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        seekBar.layout(0, 0, seekBar.measuredWidth, seekBar.measuredHeight)
        return seekBar
    }

    private fun drawnTexts(view: View): List<String> {
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val shadow = shadowOf(canvas)
        // Under the LEGACY graphics mode the shadow canvas records each drawText call in order.
        // Only the strings are returned, so a draw with no text gives an empty list.
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
    }

    @Test
    fun lambdaTransformerGivesTheTextOfThePressedBubble() {
        // As the geolocation settings set it up: positions 1..3 stand for distances
        val distances = SparseIntArray().apply { put(1, 5); put(2, 10); put(3, 20) }
        val seekBar = newSeekBar()
        seekBar.min = 1
        // max becomes 3, the number of positions, so progress runs 1..3 and each value is a key of
        // distances. A key missing from a SparseIntArray reads as 0.
        seekBar.max = distances.size()
        seekBar.setNumericTransformer { value -> "${distances[value]} km" }
        seekBar.progress = 2

        assertEquals(emptyList<String>(), drawnTexts(seekBar))
        seekBar.isPressed = true
        // Progress 2 goes through the transformer to distances[2] = 10, which gives "10 km".
        // Nothing was drawn before the press.
        assertEquals(listOf("10 km"), drawnTexts(seekBar))
    }

    @Test
    fun touchMovesToTheNearestStepAndTheBubbleShowsTheTransformedNumber() {
        val seekBar = newSeekBar()
        seekBar.min = 1
        seekBar.max = 5
        seekBar.setNumericTransformer(object : DiscreteSeekBar.NumericTransformer() {
            override fun transform(value: Int) = value * 15
        })
        val changes = mutableListOf<Pair<Int, Boolean>>()
        seekBar.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
                changes.add(value to fromUser)
            }
            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}
            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}
        })

        // The middle of the track is step 3 of 1..5
        val x = seekBar.width / 2f
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, seekBar.height / 2f, 0))

        // One ACTION_DOWN yields exactly one change, flagged as coming from the user. The bubble
        // then holds transform(3) = 3 × 15 = 45, not the raw step.
        assertEquals(listOf(3 to true), changes)
        assertEquals(3, seekBar.progress)
        assertEquals(listOf("45"), drawnTexts(seekBar))
    }
}
