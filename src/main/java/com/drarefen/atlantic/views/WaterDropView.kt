/*
 * Draws an interactive drop-shaped gauge: a rounded base band topped by four stacked bands that
 * narrow to a tip, with the highest active band picked from a requested value of zero to five.
 * onMeasure turns the measured size into shared points, divider lines and five band paths.
 * onSizeChanged then derives the gradient, the text layout, the band bounds used for hit testing
 * and the bag shape drawn in absence mode. The active level lives in maxActiveLevel plus four
 * nested flags, and it changes through setRequestedWater, the up and down steps, or taps in edit
 * mode; the steps and taps also set percentageValue, which rebuilds the label, and min and max
 * flags go out through listener. onDraw paints absence, home or full mode from this state, with
 * value animators feeding it the band alpha, the inner drop alpha and a cycling available-block
 * count, and edit mode runs a countdown that reports getDestinationBlock to listener when it
 * finishes.
 */
package com.drarefen.atlantic.views

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.graphics.drawable.VectorDrawable
import android.os.CountDownTimer
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.utils.DimensionUtils
import com.drarefen.atlantic.utils.DimensionUtils.dp2px
import com.drarefen.atlantic.utils.StringUtils
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.max

class WaterDropView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // Step between the clip heights that drawSubLevels applies to the base band: a sixth of the
    // base band's bounds height minus 10 dp, set in onSizeChanged.
    private var levelZeroZoneHeight = 0F
    // Built in onSizeChanged and installed as the shader of both active-band paints at the start
    // of every onDraw, so the paints follow the current height; null until the first size change.
    private var linearGradient: LinearGradient? = null
    // Drop outline, built lazily by drawWaterDropWithSize; it is stroked as the border, filled in
    // absence and home mode, and drawn scaled down as the inner drop.
    val path = Path()
    // Stroke for the drop border: 7 dp from init, 2 dp after activateHomeMode.
    val paint = Paint()
    private val littleWaterDropPaint = Paint()
    private val outColor = "#979C9F"
    private val editModeTextColor = "#BE818A"
    // Fills the drop with outColor in absence mode.
    private val outPaint = Paint()
    // Style, color and cap are set on every absence draw; the width is 8 dp, or 2 dp in home mode.
    private val outBagPaint = Paint()
    // Body of the bag shape, placed by onSizeChanged as fractions of the view size.
    private val outBagRec = RectF()
    // Open polyline that rises from the bottom-left of outBagRec, narrows over its top and comes
    // back down on the right.
    private val bagPath = Path()
    // Written only by setInMinLevel and setInMaxLevel, which report both flags together to
    // listener.
    private var inMinLevel = false
    private var inMaxLevel = false
    // In both home and full mode, a true value makes onDraw show only the absence picture.
    var isInAbsence = false
        set(value) {
            field = value
            invalidate()
        }
    // Set by enterEditMode and exitEditMode; it enables tap handling, forces active bands fully
    // opaque, swaps text and dash colors and picks the requested-water wording for the label.
    var isInRequestWaterEditMode = false
    var realPercentage: Int = 0
    // When true, onDraw moves the destination dashes to the tip regardless of maxActiveLevel.
    var inBoost: Boolean = false
    var homeMode: Boolean = false
    // Bands whose index is below this count use the opaque available paint; the rest use the
    // alpha-animated paint.
    var numberOfAvailableBlocks: Int = 0
    var triangleAngle: Float = 0f
    // Vertical distance between neighbouring divider lines, set in onMeasure.
    var yToAdd: Float = 0f
    // Replaced by enterEditMode and by each edit-mode tap, cancelling the previous one first;
    // exitEditMode cancels it so no report is sent.
    var editModeCountDownTimer: CountDownTimer? = null
    // Nothing in this class assigns it, so drawHomeMode takes its fallback branch and draws the
    // filled outline.
    private var homeVectorDrawable: VectorDrawable? = null

    //Text
    private var textSize = 19
    // Size comes first from init as textSize times density, then onSizeChanged replaces it.
    private val textPaint = TextPaint()

    // Setting it rebuilds text: a negative value gives a blank line and dashes, a reliable or
    // edit-mode state gives the available or requested string with the value inserted, and
    // otherwise the low-level string. It also chooses the base band clip in drawSubLevels. For
    // example 70 in edit mode yields the requested string with "70".
    var percentageValue: Int = 0
        set(value) {
            field = value
            text =
                if (value < 0) "\n--"
                else if (isReliable || isInRequestWaterEditMode) StringUtils.formatString(
                    if (isInRequestWaterEditMode) R.string.waterdrop_steering_water_requested
                    else R.string.waterdrop_steering_water_available, Pair("value",
                        max(0, value).toString())) else context.getString(R.string.waterdrop_steering_low_level)
        }
    // Setting false swaps in the low-level string at once, but setting true restores nothing until
    // percentageValue is set again. It also picks the label's vertical offset in onDraw.
    var isReliable: Boolean = true
        set(value) {
            field = value
            if (!field) {
                text = context.getString(R.string.waterdrop_steering_low_level)
            }
        }

    // Each assignment rebuilds staticLayout from the new value and redraws.
    var text: String = ""
        set(value) {
            field = value
            staticLayout = getStaticLayout(text)
            invalidate()
        }
    // Rebuilt when text changes and in onSizeChanged, since its width depends on the view width,
    // which is still zero before layout.
    private var staticLayout: StaticLayout? = null

    //steering
    private var destinationAnimator: ValueAnimator = ValueAnimator()
    // Replaced on every startBoostAnimation; drawSubLevels checks whether it or
    // destinationAnimator is running before changing the clip.
    private var boostDestinationAnimator: ValueAnimator = ValueAnimator()

    // Property names that tie each PropertyValuesHolder to its getAnimatedValue lookup.
    companion object {
        private const val PROPERTY_ALPHA = "PROPERTY_ALPHA"
        private const val BOOST_ACTIVE_LEVEL = "BOOST_ACTIVE_LEVEL"
    }

    // NONE plus five levels that getDestinationBlock maps to blocks 0 to 5.
    enum class DestinationLevel {
        NONE,
        LEVEL0,
        LEVEL1,
        LEVEL2,
        LEVEL3,
        LEVEL4
    }

    // Last value given to setRequestedWater; enterEditMode turns it into a percentage.
    private var requestedWater = 0
    // Highest band shown as the destination; it picks the dash position and the block reported to
    // listener.
    private var maxActiveLevel = DestinationLevel.LEVEL0
    // Lowers the destination by one band and sets percentageValue to 60 plus 10 per remaining
    // band, so LEVEL2 drops to LEVEL1 with 70. Leaving LEVEL1 turns the min flag on and leaving
    // LEVEL4 turns max off; NONE and LEVEL0 change nothing but still redraw.
    fun downGradeDestinations() {
        when (maxActiveLevel) {
            DestinationLevel.NONE -> {
            }
            DestinationLevel.LEVEL0 -> {
            }
            DestinationLevel.LEVEL1 -> {
                percentageValue = 60
                // deactivateLevelOne also sets maxActiveLevel to LEVEL0, so the next line only
                // repeats that.
                deactivateLevelOne()
                maxActiveLevel = DestinationLevel.LEVEL0
                setInMinLevel(true)
            }
            DestinationLevel.LEVEL2 -> {
                percentageValue = 70
                deactivateLevelTwo()
                maxActiveLevel = DestinationLevel.LEVEL1
            }
            DestinationLevel.LEVEL3 -> {
                percentageValue = 80
                deactivateLevelThree()
                maxActiveLevel = DestinationLevel.LEVEL2
            }
            DestinationLevel.LEVEL4 -> {
                percentageValue = 90
                deactivateLevelFour()
                maxActiveLevel = DestinationLevel.LEVEL3
                setInMaxLevel(false)
            }
        }
        invalidate()
    }

    // Raises the destination by one band; percentageValue becomes 60 plus 10 per active band, so
    // LEVEL3 rises to LEVEL4 with 100. Leaving LEVEL0 clears min and reaching LEVEL4 sets max;
    // NONE and LEVEL4 change nothing.
    fun upGradeDestinations() {
        when (maxActiveLevel) {
            DestinationLevel.NONE -> {
            }
            DestinationLevel.LEVEL0 -> {
                percentageValue = 70
                activateLevelOne()
                maxActiveLevel = DestinationLevel.LEVEL1
                setInMinLevel(false)
            }
            DestinationLevel.LEVEL1 -> {
                percentageValue = 80
                activateLevelTwo()
                maxActiveLevel = DestinationLevel.LEVEL2
            }
            DestinationLevel.LEVEL2 -> {
                percentageValue = 90
                activateLevelThree()
                maxActiveLevel = DestinationLevel.LEVEL3
            }
            DestinationLevel.LEVEL3 -> {
                percentageValue = 100
                activateLevelFour()
                maxActiveLevel = DestinationLevel.LEVEL4
                setInMaxLevel(true)
            }
            DestinationLevel.LEVEL4 -> {
            }
        }
        invalidate()
    }

    // Each call reports both flags, so two calls in a row give listener two reports;
    // setRequestedWater(5) first reports min false with the old max, then min false and max true.
    private fun setInMinLevel(value: Boolean) {
        inMinLevel = value
        listener?.onMinMaxChanged(inMinLevel, inMaxLevel)
    }

    private fun setInMaxLevel(value: Boolean) {
        inMaxLevel = value
        listener?.onMinMaxChanged(inMinLevel, inMaxLevel)
    }

    // Corner radii in pixels of the bag body; activateHomeMode halves them to 10.
    private var rx = 20f
    private var ry = 20f
    // Switches to home mode with thinner strokes and smaller bag corners; onDraw then skips bands,
    // dashes and text.
    fun activateHomeMode() {
        homeMode = true
        paint.strokeWidth = DimensionUtils.dp2px(context, 2f)
        outBagPaint.strokeWidth = DimensionUtils.dp2px(context, 2f)
        rx = 10f
        ry = 10f
        invalidate()
    }

    // Android measures before it reports a size, so the band paths from onMeasure are ready here
    // for their bounds to be computed.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs from the bottom edge up to the top, starting with levelZeroStartingColor at the
        // bottom.
        linearGradient = LinearGradient(
            0F,
            measuredHeight.toFloat(),
            0F,
            0F,
            Color.parseColor(levelZeroStartingColor),
            Color.parseColor(levelZeroEndingColor),
            Shader.TileMode.MIRROR)

        // On tablets the size is a flat 21 px; elsewhere 18 times density, so density 2 gives 36
        // px.
        textPaint.textSize = if (Atlantic.isTablet()) 21f
        else 18 * resources.displayMetrics.density
        staticLayout = getStaticLayout(text)
        levelZeroPath.computeBounds(levelZeroPathBounds, true)
        // With a base band 600 px tall and density 2, each step is 600 / 6 - 20 = 80 px.
        levelZeroZoneHeight = levelZeroPathBounds.height() / 6 - dp2px(context, 10f)
        levelOnePath.computeBounds(levelOnePathBounds, true)
        levelTwoPath.computeBounds(levelTwoPathBounds, true)
        levelThreePath.computeBounds(levelThreePathBounds, true)
        levelFourPath.computeBounds(levelFourPathBounds, true)
        // For a 400 by 800 view the bag body spans x 152 to 248 and y 512 to 616.
        outBagRec.set(width * .38f, height * .64f, width * .62f, height * .77f)
        bagPath.reset()
        bagPath.moveTo(width * .436f, height * .77f)
        bagPath.lineTo(width * .436f, height * .64f)
        bagPath.lineTo(width * .460f, height * .61f)
        bagPath.lineTo(width * .540f, height * .61f)
        bagPath.lineTo(width * .568f, height * .64f)
        bagPath.lineTo(width * .568f, height * .77f)
    }

    // Geometry points filled by onMeasure and shared with the band paths, the lines and the
    // outline.
    private val peekPoint: Point = Point()
    private val triangleStartPoint: Point = Point()
    private val triangleEndPoint: Point = Point()
    private val bottomPoint: Point = Point()
    // Point straight above triangleStartPoint at the tip's height, giving the vertical leg used
    // for triangleAngle.
    private val rectToCompleteTriangle: Point = Point()
    private val bezierFirstPoint: Point = Point()
    private val bezierSecondPoint: Point = Point()
    private val bezierThirdPoint: Point = Point()
    private val bezierFourthPoint: Point = Point()

    // levelZeroLine holds references to the triangle points; the other three own their points,
    // which setRelativeToPreviousLine moves.
    private val levelZeroLine: Line = Line()
    private val levelOneLine: Line = Line()
    private val levelTwoLine: Line = Line()
    private val levelThreeLine: Line = Line()
    // Pair of short horizontal dashes, one on each side, marking the destination band.
    private val destinationIcons: ReflectionLines = ReflectionLines()
    private val destinationPaint = Paint()
    private val levelPathColorPaint = Paint()
    // Shares the gradient; its alpha comes from levelActivePathAlpha, or 255 in edit mode.
    private val levelActivePathPaint = Paint()
    // Shares the gradient but its alpha is never changed, so the bands below the available count
    // stay opaque.
    private val availableActivePathPaint = Paint()
    // Built in onMeasure: the base band plus four bands between successive divider lines, ending
    // at the tip.
    private val levelZeroPath = Path()
    private val levelOnePath = Path()
    private val levelTwoPath = Path()
    private val levelThreePath = Path()
    private val levelFourPath = Path()
    // Axis-aligned bounds of the band paths, set in onSizeChanged and used for tap hit tests.
    private val levelZeroPathBounds = RectF()
    private val levelOnePathBounds = RectF()
    private val levelTwoPathBounds = RectF()
    private val levelThreePathBounds = RectF()
    private val levelFourPathBounds = RectF()
    // Area above the base band's fill level, cut out of the base band's active overlay.
    private val clipRect = RectF()

    // Gradient of level 0 color
    private val levelZeroStartingColor = "#B3A1B6"
    private val levelZeroEndingColor = "#FF6A6A"

    // Background fill of each band, drawn before that band's active overlay.
    private val levelZeroColor = "#A2C9E5"
    private val levelOneColor = "#B6D5EC"
    private val levelTwoColor = "#C6DDEE"
    private val levelThreeColor = "#D0E3F0"
    private val levelFourColor = "#D6E6F1"

    // Driven by destinationAnimator between 0 and 255 and reset to 0 when it stops, so
    // non-available active bands are hidden while nothing animates.
    private var levelActivePathAlpha = 0
    // Kept nested by the activate and deactivate chains: any active band implies every lower band
    // is active too.
    private var levelOneIsActive = false
    private var levelTwoIsActive = false
    private var levelThreeIsActive = false
    private var levelFourIsActive = false

    // White 5 dp stroke for the divider lines.
    private val linesPaint = Paint()

    init {
        destinationPaint.color = Color.GRAY
        destinationPaint.strokeWidth = dp2px(context, 5f)
        destinationPaint.strokeCap = Paint.Cap.ROUND
        textPaint.isAntiAlias = true
        textPaint.textSize = textSize * resources.displayMetrics.density
        textPaint.color = Color.parseColor(editModeTextColor)
        linesPaint.strokeWidth = dp2px(context, 5f)
        linesPaint.color = Color.WHITE
        paint.color = Color.WHITE
        paint.strokeWidth = dp2px(context, 7f)
        paint.style = Paint.Style.STROKE
        outBagPaint.strokeWidth = dp2px(context, 8f)
        outPaint.color = Color.parseColor(outColor)
        littleWaterDropPaint.color = Color.WHITE
        levelPathColorPaint.color = Color.parseColor(levelOneColor)
    }

    // Geometry scales with the measured size. For 400 by 800 the tip is at (200, 50), the base
    // line runs from x 80 to 320 at y 400, and the bottom is at (200, 784).
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)

        peekPoint.setCoordinate(measuredWidth / 2F, measuredHeight / 16F)

        triangleStartPoint.setCoordinate(
            4F * measuredWidth / 20F, 10F * measuredHeight / 20F)

        triangleEndPoint.setCoordinate(
            measuredWidth - 4F * measuredWidth / 20F, 10F * measuredHeight / 20F)

        bottomPoint.setCoordinate(
            measuredWidth / 2F, 49F * measuredHeight / 50F)

        // Outer control points sit a fortieth of the width beyond the sides so the base curve
        // bulges outward; the inner ones use integer division of the height, so 800 gives y 774.
        bezierFirstPoint.setCoordinate(
            -measuredWidth / 40F,
            15 * measuredHeight / 20F
        )

        bezierSecondPoint.setCoordinate(
            measuredWidth / 5F,
            measuredHeight.toFloat() - measuredHeight / 30
        )

        bezierThirdPoint.setCoordinate(
            measuredWidth - measuredWidth / 5F,
            measuredHeight.toFloat() - measuredHeight / 30
        )

        bezierFourthPoint.setCoordinate(
            measuredWidth + measuredWidth / 40F,
            15 * measuredHeight / 20F
        )

        rectToCompleteTriangle.setCoordinate(triangleStartPoint.x, peekPoint.y)

        // Splits the rise from the base line to the tip into four steps; with 400 and 50 that is
        // floor(350 / 4) = 87.
        yToAdd = floor(abs(triangleStartPoint.y - peekPoint.y) / 4F)
        // angleOf gives about 71.08 degrees toward the tip and 90 degrees straight up, so
        // triangleAngle is about -18.92.
        triangleAngle =
            (angleOf(triangleStartPoint, peekPoint) -
                    angleOf(triangleStartPoint, rectToCompleteTriangle))
                .toFloat()

        // The angle in radians times yToAdd, minus 2 dp: 87 times -0.3302 minus 4 px at density 2
        // is about -32.7, which setRelativeToPreviousLine turns into an inward shift of each line
        // end.
        val xInBetween = yToAdd * (Math.toRadians(triangleAngle.toDouble()).toFloat()) - dp2px(context, 2f)

        // Stores the triangle points themselves, so the base divider follows them on every
        // measure.
        levelZeroLine.setLines(triangleStartPoint, triangleEndPoint)

        levelOneLine.setRelativeToPreviousLine(
            levelZeroLine,
            yToAdd,
            xInBetween
        )

        levelTwoLine.setRelativeToPreviousLine(
            levelOneLine,
            yToAdd,
            xInBetween
        )

        levelThreeLine.setRelativeToPreviousLine(
            levelTwoLine,
            yToAdd,
            xInBetween
        )

        // Paths depend on the lines above, so they must be built after them.
        setLevelZeroPath()
        setLevelOnePath()
        setLevelTwoPath()
        setLevelThreePath()
        setLevelFourPath()
        path.reset()
    }

    // Places the dashes at the left end of the destination's divider line, or at the tip for
    // LEVEL4; NONE leaves them where they were.
    private fun setDestinationPath() {
        val width = width.toFloat()
        val destinationXOffset = dp2px(context, 30F)
        val reflectionLength = dp2px(context, 15F)

        when (maxActiveLevel) {
            DestinationLevel.LEVEL0 ->
                destinationIcons.setTargetDash(
                    levelZeroLine.startPoint,
                    width,
                    destinationXOffset,
                    reflectionLength
                )
            DestinationLevel.LEVEL1 ->
                destinationIcons.setTargetDash(
                    levelOneLine.startPoint,
                    width,
                    destinationXOffset,
                    reflectionLength
                )
            DestinationLevel.LEVEL2 ->
                destinationIcons.setTargetDash(
                    levelTwoLine.startPoint,
                    width,
                    destinationXOffset,
                    reflectionLength
                )
            DestinationLevel.LEVEL3 ->
                destinationIcons.setTargetDash(
                    levelThreeLine.startPoint,
                    width,
                    destinationXOffset,
                    reflectionLength
                )
            DestinationLevel.LEVEL4 ->
                destinationIcons.setTargetDash(
                    peekPoint,
                    width,
                    destinationXOffset,
                    reflectionLength
                )
            DestinationLevel.NONE -> {
            }
        }
    }

    // Base band: from the left base corner the two cubics that also shape the outline's bottom,
    // closed by the straight base line.
    private fun setLevelZeroPath() {
        levelZeroPath.reset()
        levelZeroPath.moveTo(
            triangleStartPoint.x,
            triangleStartPoint.y
        )
        levelZeroPath.cubicTo(
            bezierFirstPoint.x,
            bezierFirstPoint.y,
            bezierSecondPoint.x,
            bezierSecondPoint.y,
            bottomPoint.x,
            bottomPoint.y
        )
        levelZeroPath.cubicTo(
            bezierThirdPoint.x,
            bezierThirdPoint.y,
            bezierFourthPoint.x,
            bezierFourthPoint.y,
            triangleEndPoint.x,
            triangleEndPoint.y
        )
        levelZeroPath.close()
    }

    // Trapezoid between the base line and the level-one line; levels two and three follow the same
    // pattern one line higher.
    private fun setLevelOnePath() {
        levelOnePath.reset()
        levelOnePath.moveTo(
            triangleStartPoint.x,
            triangleStartPoint.y
        )
        levelOnePath.lineTo(
            levelOneLine.startPoint.x,
            levelOneLine.startPoint.y
        )
        levelOnePath.lineTo(
            levelOneLine.endPoint.x,
            levelOneLine.endPoint.y
        )
        levelOnePath.lineTo(
            triangleEndPoint.x,
            triangleEndPoint.y
        )
        levelOnePath.close()
    }

    private fun setLevelTwoPath() {
        levelTwoPath.reset()
        levelTwoPath.moveTo(
            levelOneLine.startPoint.x,
            levelOneLine.startPoint.y
        )
        levelTwoPath.lineTo(
            levelTwoLine.startPoint.x,
            levelTwoLine.startPoint.y
        )
        levelTwoPath.lineTo(
            levelTwoLine.endPoint.x,
            levelTwoLine.endPoint.y
        )
        levelTwoPath.lineTo(
            levelOneLine.endPoint.x,
            levelOneLine.endPoint.y
        )
        levelTwoPath.close()
    }

    private fun setLevelThreePath() {
        levelThreePath.reset()
        levelThreePath.moveTo(
            levelTwoLine.startPoint.x,
            levelTwoLine.startPoint.y
        )
        levelThreePath.lineTo(
            levelThreeLine.startPoint.x,
            levelThreeLine.startPoint.y
        )
        levelThreePath.lineTo(
            levelThreeLine.endPoint.x,
            levelThreeLine.endPoint.y
        )
        levelThreePath.lineTo(
            levelTwoLine.endPoint.x,
            levelTwoLine.endPoint.y
        )
        levelThreePath.close()
    }

    // Top band: triangle from the level-three line to the tip.
    private fun setLevelFourPath() {
        levelFourPath.reset()
        levelFourPath.moveTo(
            levelThreeLine.startPoint.x,
            levelThreeLine.startPoint.y
        )
        levelFourPath.lineTo(
            peekPoint.x,
            peekPoint.y
        )
        levelFourPath.lineTo(
            levelThreeLine.endPoint.x,
            levelThreeLine.endPoint.y
        )
        levelFourPath.close()
    }

    // Angle in degrees from p1 to p2, counted counterclockwise with screen y flipped and kept in 0
    // to 360; a target straight above gives 90.
    private fun angleOf(
        p1: Point,
        p2: Point
    ): Double {
        val deltaY = (p1.y - p2.y).toDouble()
        val deltaX = (p2.x - p1.x).toDouble()
        val result = Math.toDegrees(atan2(deltaY, deltaX))
        return if (result < 0) 360f + result else result
    }

    // With a drawable, it spans 5% to 95% of the width and the full height; otherwise the outline
    // is filled with the current levelPathColorPaint color and then stroked.
    private fun drawHomeMode(canvas: Canvas, vectorDrawable: VectorDrawable?) {
        vectorDrawable?.apply {
            setBounds(
                canvas.width / 20,
                0,
                canvas.width * 19 / 20,
                canvas.height,
            )
            draw(canvas)
        } ?: run {
            drawWaterDropWithSize()
            canvas.drawPath(
                path,
                levelPathColorPaint
            )
            canvas.drawPath(
                path,
                paint
            )
        }
    }

    // The gray fill goes first so the bag shape and the white border are drawn over it.
    private fun absenceModeDraw(canvas: Canvas) {
        drawWaterDropWithSize()
        canvas.drawPath(
            path,
            outPaint
        )
        outBagPaint.color = Color.WHITE
        outBagPaint.style = Paint.Style.STROKE
        outBagPaint.strokeCap = Paint.Cap.ROUND
        canvas.drawRoundRect(outBagRec, rx, ry, outBagPaint)
        canvas.drawPath(bagPath, outBagPaint)
        canvas.drawPath(
            path,
            paint
        )
    }

    // Later draws cover earlier ones: band backgrounds and overlays, the clipped base overlay, the
    // border, divider lines, the inner drop, the dashes, then the label.
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reapplied each frame because onSizeChanged replaces the gradient object.
        with(levelActivePathPaint) {
            shader = linearGradient
        }
        with(availableActivePathPaint) {
            shader = linearGradient
        }
        if (homeMode) {
            if (isInAbsence) {
                absenceModeDraw(canvas)
            } else {
                drawHomeMode(canvas,
                    homeVectorDrawable,
                )
            }
        } else {
            if (isInAbsence) {
                absenceModeDraw(canvas)
            } else {
                levelPathColorPaint.color = Color.parseColor(
                    levelOneColor)
                canvas.drawPath(
                    levelOnePath,
                    levelPathColorPaint
                )
                if (isInRequestWaterEditMode) {
                    levelActivePathPaint.alpha = 255
                } else {
                    levelActivePathPaint.alpha = levelActivePathAlpha
                }
                // Band n uses the blinking paint when the available count is at most n. With 2
                // available, the base and band one are opaque and bands two to four blink if
                // active.
                if (levelOneIsActive) {
                    canvas.drawPath(
                        levelOnePath,
                        if (numberOfAvailableBlocks <= 1) {
                            levelActivePathPaint
                        } else {
                            availableActivePathPaint
                        })
                }
                levelPathColorPaint.color = Color.parseColor(
                    levelTwoColor)
                canvas.drawPath(
                    levelTwoPath,
                    levelPathColorPaint
                )
                if (levelTwoIsActive) {
                    canvas.drawPath(
                        levelTwoPath,
                        if (numberOfAvailableBlocks <= 2) {
                            levelActivePathPaint
                        } else {
                            availableActivePathPaint
                        })
                }
                levelPathColorPaint.color = Color.parseColor(
                    levelThreeColor)
                canvas.drawPath(
                    levelThreePath,
                    levelPathColorPaint
                )
                if (levelThreeIsActive) {
                    canvas.drawPath(
                        levelThreePath,
                        if (numberOfAvailableBlocks <= 3) {
                            levelActivePathPaint
                        } else {
                            availableActivePathPaint
                        })
                }
                levelPathColorPaint.color = Color.parseColor(
                    levelFourColor)
                canvas.drawPath(
                    levelFourPath,
                    levelPathColorPaint
                )
                if (levelFourIsActive) {
                    canvas.drawPath(
                        levelFourPath,
                        if (numberOfAvailableBlocks <= 4) {
                            levelActivePathPaint
                        } else {
                            availableActivePathPaint
                        })
                }
                // level 0 drawing
                levelPathColorPaint.color =
                    Color.parseColor(levelZeroColor)
                canvas.drawPath(
                    levelZeroPath,
                    levelPathColorPaint
                )

                // level 0 active path
                canvas.save()

                // Refreshes clipRect for the current percentageValue before it is used.
                drawSubLevels()
                // Everything from the top of the canvas down to clipRect's bottom is removed, so
                // the base overlay shows only below the fill level; an empty clipRect removes
                // nothing.
                canvas.clipRect(clipRect, Region.Op.DIFFERENCE)
                canvas.drawPath(
                    levelZeroPath,
                    if (numberOfAvailableBlocks == 0) {
                        levelActivePathPaint
                    } else {
                        availableActivePathPaint
                    }
                )
                // Restoring drops the clip so the border and the rest are drawn in full.
                canvas.restore()

                drawWaterDropWithSize()
                canvas.drawPath(
                    path,
                    paint
                )

                // lignes
                if (!homeMode) {
                    canvas.drawLine(
                        levelZeroLine.startPoint.x,
                        levelZeroLine.startPoint.y,
                        levelZeroLine.endPoint.x,
                        levelZeroLine.endPoint.y,
                        linesPaint
                    )
                    canvas.drawLine(
                        levelOneLine.startPoint.x,
                        levelOneLine.startPoint.y,
                        levelOneLine.endPoint.x,
                        levelOneLine.endPoint.y,
                        linesPaint
                    )
                    canvas.drawLine(
                        levelTwoLine.startPoint.x,
                        levelTwoLine.startPoint.y,
                        levelTwoLine.endPoint.x,
                        levelTwoLine.endPoint.y,
                        linesPaint
                    )
                    canvas.drawLine(
                        levelThreeLine.startPoint.x,
                        levelThreeLine.startPoint.y,
                        levelThreeLine.endPoint.x,
                        levelThreeLine.endPoint.y,
                        linesPaint
                    )
                }

                // animated little inside
                canvas.save()
                // Draws the outline at 70% size around a point 50 dp below the centre, as the
                // inner drop; its alpha starts at 0 and comes from animateLittleWaterDrop.
                canvas.scale(
                    0.7f,
                    0.7f,
                    width / 2f,
                    height / 2f + dp2px(context, 50f)
                )
                littleWaterDropPaint.alpha = littleWaterDropAlpha
                canvas.drawPath(path, littleWaterDropPaint)
                canvas.restore()

                if (isInRequestWaterEditMode) {
                    textPaint.color = Color.parseColor(
                        editModeTextColor
                    )
                    destinationPaint.color = Color.WHITE
                } else {
                    destinationPaint.color = Color.GRAY
                    textPaint.color = Color.WHITE
                }

                if (!homeMode) {
                    // destinations
                    setDestinationPath()
                    // Boost overrides the dashes set just above and puts them at the tip.
                    if (inBoost) {
                        destinationIcons.setTargetDash(
                            peekPoint,
                            width.toFloat(),
                            dp2px(context, 30F),
                            dp2px(context, 15F)
                        )
                    }
                    canvas.drawLine(
                        destinationIcons.line1.startPoint.x,
                        destinationIcons.line1.startPoint.y,
                        destinationIcons.line1.endPoint.x,
                        destinationIcons.line1.endPoint.y,
                        destinationPaint
                    )

                    canvas.drawLine(
                        destinationIcons.line2.startPoint.x,
                        destinationIcons.line2.startPoint.y,
                        destinationIcons.line2.endPoint.x,
                        destinationIcons.line2.endPoint.y,
                        destinationPaint
                    )
                    // texte
                    val xOffset = width / 2
                    canvas.save()
                    // The layout is half the view wide, so shifting by a quarter centres it; for
                    // width 400 and the example geometry it starts at x 100 and y 400 + 87 × 0.75
                    // = 465.25 when reliable.
                    canvas.translate(
                        (xOffset / 2f),
                        (triangleStartPoint.y + yToAdd * if (isReliable) 0.75F else 1F))

                    staticLayout?.draw(canvas)
                    canvas.restore()
                }
            }
        }
    }

    private fun drawSubLevels() {
        if (!boostDestinationAnimator.isRunning && !destinationAnimator.isRunning) {
            // Maps percentageValue in 1..59 to how much of level zero stays unclipped. 1..9 keeps
            // six bands below the base, and 50..59 keeps one. For example, 25 with the base at 400
            // and 80 px bands cuts away everything above y 720. Values outside 1..59 empty it,
            // which clips nothing. Any value while either animator runs leaves the previous
            // clipRect.
            when (percentageValue) {
                in 1..9 -> {
                    clipRect.set(
                        0F,
                        0F,
                        height.toFloat(),
                        (triangleStartPoint.y + levelZeroZoneHeight * 6)
                    )
                }
                in 10..19 -> {
                    clipRect.set(
                        0F,
                        0F,
                        height.toFloat(),
                        (triangleStartPoint.y + levelZeroZoneHeight * 5)
                    )
                }
                in 20..29 -> {
                    clipRect.set(
                        0F,
                        0F,
                        height.toFloat(),
                        (triangleStartPoint.y + levelZeroZoneHeight * 4)
                    )
                }
                in 30..39 -> {
                    clipRect.set(
                        0F,
                        0F,
                        height.toFloat(),
                        (triangleStartPoint.y + levelZeroZoneHeight * 3)
                    )
                }
                in 40..49 -> {
                    clipRect.set(
                        0F,
                        0F,
                        height.toFloat(),
                        (triangleStartPoint.y + levelZeroZoneHeight * 2)
                    )
                }
                in 50..59 -> {
                    clipRect.set(
                        0F,
                        0F,
                        height.toFloat(),
                        (triangleStartPoint.y + levelZeroZoneHeight)
                    )
                }
                else -> clipRect.setEmpty()
            }
        }
    }

    // Also called on every frame of the boost animator.
    fun setAvailableWater(value: Int) {
        numberOfAvailableBlocks = value
        invalidate()
    }

    /**
     * The showers available, as the home tile sets them; the same count as [setAvailableWater].
     */
    var availableWaterHome: Int
        get() = numberOfAvailableBlocks
        set(value) = setAvailableWater(value)

    // Maps 0 to NONE and 1 to 5 onto LEVEL0 to LEVEL4, setting the band flags and min and max to
    // match. A 0 leaves the flags and listener untouched; other values are only stored before the
    // redraw. percentageValue is not changed here.
    fun setRequestedWater(value: Int) {
        requestedWater = value
        when (requestedWater) {
            0 -> {
                maxActiveLevel = DestinationLevel.NONE
            }
            1 -> {
                deactivateLevelOne()
                maxActiveLevel = DestinationLevel.LEVEL0
                setInMaxLevel(false)
                setInMinLevel(true)
            }
            2 -> {
                activateLevelOne()
                maxActiveLevel = DestinationLevel.LEVEL1
                setInMinLevel(false)
                setInMaxLevel(false)
            }
            3 -> {
                activateLevelTwo()
                maxActiveLevel = DestinationLevel.LEVEL2
                setInMinLevel(false)
                setInMaxLevel(false)
            }
            4 -> {
                activateLevelThree()
                maxActiveLevel = DestinationLevel.LEVEL3
                setInMinLevel(false)
                setInMaxLevel(false)
            }
            5 -> {
                activateLevelFour()
                maxActiveLevel = DestinationLevel.LEVEL4
                setInMinLevel(false)
                setInMaxLevel(true)
            }
        }
        invalidate()
    }

    // Inverse of setRequestedWater: LEVEL0 to LEVEL4 give 1 to 5 and NONE gives 0.
    fun getDestinationBlock(): Int {
        return when (maxActiveLevel) {
            DestinationLevel.LEVEL0 -> {
                1
            }
            DestinationLevel.LEVEL1 -> {
                2
            }
            DestinationLevel.LEVEL2 -> {
                3
            }
            DestinationLevel.LEVEL3 -> {
                4
            }
            DestinationLevel.LEVEL4 -> {
                5
            }
            DestinationLevel.NONE -> {
                0
            }
        }
    }

    // Handles only ACTION_DOWN in edit mode. Both flags are cleared and a 2 s timer restarts
    // before the hit tests, so a tap outside every band still does both and then falls through to
    // super.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isInRequestWaterEditMode) {
            event?.apply {
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    val x = this.x
                    val y = this.y
                    setInMaxLevel(false)
                    setInMinLevel(false)

                    editModeCountDownTimer?.cancel()
                    // Only onFinish matters; it reports the block chosen when the 2 s run out.
                    editModeCountDownTimer = object : CountDownTimer(
                        2000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                        }

                        override fun onFinish() {
                            listener?.timeCountElapsed(getDestinationBlock())
                        }
                    }.also { it.start() }

                    // Boxes are tested from the base upward and the first hit returns from
                    // onTouchEvent through the inline apply; the base band wins where boxes share
                    // an edge, and a tap beside the drop inside a box still counts.
                    if (levelZeroPathBounds.contains(x, y)) {
                        deactivateLevelOne()
                        maxActiveLevel = DestinationLevel.LEVEL0
                        percentageValue = 60
                        setInMinLevel(true)
                        invalidate()
                        return true
                    }
                    if (levelOnePathBounds.contains(x, y)) {
                        activateLevelOne()
                        maxActiveLevel = DestinationLevel.LEVEL1
                        percentageValue = 70
                        invalidate()
                        return true
                    }
                    if (levelTwoPathBounds.contains(x, y)) {
                        activateLevelTwo()
                        maxActiveLevel = DestinationLevel.LEVEL2
                        percentageValue = 80
                        invalidate()
                        return true
                    }
                    if (levelThreePathBounds.contains(x, y)) {
                        activateLevelThree()
                        maxActiveLevel = DestinationLevel.LEVEL3
                        percentageValue = 90
                        invalidate()
                        return true
                    }
                    // Only the tip band sets the max flag, and only the base band sets the min
                    // flag.
                    if (levelFourPathBounds.contains(x, y)) {
                        activateLevelFour()
                        maxActiveLevel = DestinationLevel.LEVEL4
                        percentageValue = 100
                        setInMaxLevel(true)
                        invalidate()
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    // Starts at 0, so the inner drop stays invisible until edit mode fades it in.
    private var littleWaterDropAlpha = 0
    // Fades the inner drop in or out over one second with a fresh animator that is not kept.
    private fun animateLittleWaterDrop(open: Boolean) {
        val start = if (open) 0 else 255
        val end = if (open) 255 else 0
        val alphaHolder =
            PropertyValuesHolder.ofInt(
                PROPERTY_ALPHA, start, end)

        ValueAnimator().apply {
            setValues(alphaHolder)
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                littleWaterDropAlpha = it.getAnimatedValue(
                    PROPERTY_ALPHA) as Int
                invalidate()
            }
        }.start()
    }

    // Cycles the available count from its current value up to 6 and restarts forever; the start
    // value is taken at call time, so the animator's own setAvailableWater calls do not move the
    // range.
    fun startBoostAnimation() {
        // Removing the listener before cancelling keeps the discarded animator from writing
        // numberOfAvailableBlocks again.
        boostDestinationAnimator.removeAllUpdateListeners()
        boostDestinationAnimator.cancel()
        val boostPropertyHolder =
            PropertyValuesHolder.ofInt(
                BOOST_ACTIVE_LEVEL, numberOfAvailableBlocks, 6)
        boostDestinationAnimator =
            ValueAnimator().apply {
                setValues(boostPropertyHolder)
                // Duration shrinks by one millisecond per available block, so 2 blocks give 4998
                // ms.
                duration = (5000 - numberOfAvailableBlocks).toLong()
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    setAvailableWater(it.getAnimatedValue(
                        BOOST_ACTIVE_LEVEL) as Int)
                    invalidate()
                }
            }
        boostDestinationAnimator.start()
    }

    // Stops the cycle and sets the real available count.
    fun stopBoostAnimation(availableWater: Int) {
        boostDestinationAnimator.removeAllUpdateListeners()
        boostDestinationAnimator.cancel()
        setAvailableWater(availableWater)
        invalidate()
    }

    // Blinks the non-available active bands: alpha goes 0, 255, 255, 0 over keyframes spaced
    // evenly in the interpolated fraction of a 4.5 s cycle that repeats forever.
    fun animateDestinationLevels() {
        destinationAnimator.removeAllUpdateListeners()
        destinationAnimator.cancel()
        val alphaHolder =
            PropertyValuesHolder.ofInt(
                PROPERTY_ALPHA, 0, 255, 255, 0)

        destinationAnimator =
            ValueAnimator().apply {
                setValues(alphaHolder)
                duration = 4500
                interpolator = DecelerateAccelerateInterpolator()
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    levelActivePathAlpha = it.getAnimatedValue(
                        PROPERTY_ALPHA) as Int
                    invalidate()
                }
            }
        destinationAnimator.start()
    }

    // Resetting the alpha to 0 hides the non-available active bands once the blinking stops.
    fun stopAnimateDestinationLevels() {
        destinationAnimator.removeAllListeners()
        destinationAnimator.cancel()
        levelActivePathAlpha = 0
        invalidate()
    }

    // end() jumps the blinking animator to its final value, setting levelActivePathAlpha to 0;
    // edit mode draws those bands at 255 anyway.
    fun enterEditMode() {
        isInRequestWaterEditMode = true
        if (destinationAnimator.isRunning) {
            destinationAnimator.end()
        }
        // Requested water 1 to 5 maps to 60 to 100 in steps of 10; anything else gives 60. Setting
        // it here also rebuilds the label with the edit-mode wording.
        percentageValue =
            when (requestedWater) {
                1 -> 60
                2 -> 70
                3 -> 80
                4 -> 90
                5 -> 100
                else -> 60
            }

        invalidate()
        animateLittleWaterDrop(true)

        // Same report as the tap timer, but with a 3 s window.
        class EnterEditModeTimer(
            millisInFuture: Long,
            countDownInterval: Long
        ) : CountDownTimer(
            millisInFuture,
            countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                listener?.timeCountElapsed(getDestinationBlock())
            }
        }

        editModeCountDownTimer?.cancel()
        editModeCountDownTimer = EnterEditModeTimer(
            3000, 1000).also { it.start() }
    }

    // The label keeps its edit-mode wording until percentageValue is set again, since this does
    // not rebuild text.
    fun exitEditMode() {
        editModeCountDownTimer?.cancel()
        isInRequestWaterEditMode = false
        invalidate()
        animateLittleWaterDrop(false)
    }

    // Centred layout half the view wide with 1.3 line spacing; a zero width before layout is why
    // onSizeChanged rebuilds it.
    private fun getStaticLayout(text: String): StaticLayout {
        return StaticLayout(
                text,
                textPaint,
                width / 2,
                Layout.Alignment.ALIGN_CENTER,
                1.3F,
                0.0F,
                false
            )
    }

    // Each activate call turns on its band and every lower one and turns off every higher one;
    // activateLevelTwo leaves one and two on and three and four off.
    private fun activateLevelOne() {
        levelOneIsActive = true
        deactivateLevelTwo()
    }

    private fun activateLevelTwo() {
        activateLevelOne()
        levelTwoIsActive = true
        deactivateLevelThree()
    }

    private fun activateLevelThree() {
        activateLevelTwo()
        levelThreeIsActive = true
        deactivateLevelFour()
    }

    private fun activateLevelFour() {
        activateLevelThree()
        levelFourIsActive = true
    }

    // Each deactivate call turns off its band and every higher one.
    private fun deactivateLevelFour() {
        levelFourIsActive = false
    }

    private fun deactivateLevelThree() {
        deactivateLevelFour()
        levelThreeIsActive = false
    }

    private fun deactivateLevelTwo() {
        deactivateLevelThree()
        levelTwoIsActive = false
    }

    // The only deactivate call that also resets maxActiveLevel, here to LEVEL0.
    private fun deactivateLevelOne() {
        maxActiveLevel = DestinationLevel.LEVEL0
        deactivateLevelTwo()
        levelOneIsActive = false
    }

    private fun drawWaterDropWithSize() {
        // The outline is built only while path is empty. onMeasure resets path, so the outline
        // is rebuilt once after each new measure and reused until then.
        if (path.isEmpty) {
            path.moveTo(
                triangleEndPoint.x,
                triangleEndPoint.y
            )
            path.lineTo(
                peekPoint.x,
                peekPoint.y
            )
            path.lineTo(
                triangleStartPoint.x,
                triangleStartPoint.y
            )
            path.cubicTo(
                bezierFirstPoint.x,
                bezierFirstPoint.y,
                bezierSecondPoint.x,
                bezierSecondPoint.y,
                bottomPoint.x,
                bottomPoint.y
            )
            path.cubicTo(
                bezierThirdPoint.x,
                bezierThirdPoint.y,
                bezierFourthPoint.x,
                bezierFourthPoint.y,
                triangleEndPoint.x,
                triangleEndPoint.y
            )
            path.close()
        }
    }

    // Mutable point; objects are shared by reference between lines and geometry, so a write is
    // seen by every holder.
    data class Point(
        var x: Float = 0F,
        var y: Float = 0F
    ) {
        fun setCoordinate(
            x: Float,
            y: Float
        ) {
            this.x = x
            this.y = y
        }
    }

    data class Line(
        var startPoint: Point = Point(),
        var endPoint: Point = Point()
    ) {
        /**
         * Keeps the given objects rather than copies, so later writes to those points move this
         * line too.
         */
        fun setLines(
            start: Point,
            end: Point
        ) {
            this.startPoint = start
            this.endPoint = end
        }

        /**
         * Moves the line up by yToAdd and pulls both ends inward by -xInBetween; with -32.7, the
         * base line's 80 to 320 at y 400 becomes 112.7 to 287.3 at y 313.
         */
        fun setRelativeToPreviousLine(
            previousLine: Line,
            yToAdd: Float,
            xInBetween: Float,
        ) {
            startPoint.y = previousLine.startPoint.y - yToAdd
            endPoint.y = startPoint.y
            startPoint.x = previousLine.startPoint.x - xInBetween
            endPoint.x = previousLine.endPoint.x + xInBetween
        }
    }

    // Two equal dashes mirrored about the view's centre, not about the given point.
    data class ReflectionLines(
        val line1: Line = Line(),
        val line2: Line = Line()
    ) {

        /**
         * With start x 80, density 2 and width 400, the left dash spans 20 to 50 and the right 350
         * to 380, both at the start's y.
         */
        fun setTargetDash(
            start: Point,
            width: Float,
            distance: Float,
            length: Float,
        ) {
            val xOffset = start.x - distance
            line1.startPoint.y = start.y
            line1.endPoint.y = start.y
            line2.startPoint.y = start.y
            line2.endPoint.y = start.y

            line1.startPoint.x = xOffset
            line1.endPoint.x = xOffset + length
            line2.endPoint.x = width - xOffset
            line2.startPoint.x = line2.endPoint.x - length
        }
    }

    // Receives countdown reports and min and max changes; calls are skipped while it is null.
    var listener: OnTimeCountElapsed? = null

    // timeCountElapsed gets the block from getDestinationBlock, 0 to 5; onMinMaxChanged fires
    // after each single flag write, so paired writes arrive as two calls.
    interface OnTimeCountElapsed {
        fun timeCountElapsed(block: Int)
        fun onMinMaxChanged(
            min: Boolean,
            max: Boolean
        )
    }
}
