/*
 * Draws a circular progress ring centred in the view, with up to two lines of text in the middle.
 * Styled attributes read at construction set the sizes and colours used by the two paints.
 * setProgress, setTotalProgress, setText and setProgressColor update fields that onDraw reads, but
 * only setProgress asks for a redraw. onDraw first paints a full ring in defaultRingColor, then
 * draws the progress arc in ringColor starting from the top.
 */
package com.bradavan.lib_common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import com.bradavan.lib_common.R
import com.bradavan.lib_common.base.BaseApplication

/**
 * 自定义的圆圈进度条
 */
class CustomProgressbar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Half the side of the square the ring is drawn in; it also scales the text size (radius / 2,
     * then radius / 2.8 and radius / 4 for the two text lines).
     */
    private var radius: Float = 0.toFloat()
    private var strokeWidth: Float = 0.toFloat()
    private var ringColor: Int = 0
    private var defaultRingColor: Int = 0
    private var textColor: Int = 0
    private var reserve: Boolean = false//true is progessbar decrease
    private lateinit var ringPaint: Paint
    private lateinit var textPaint: TextPaint

    /**
     * Together with totalProgress this gives the arc's share of 360 degrees.
     */
    private var currentProgress: Int = 0
    private var totalProgress: Int = 100
    private var txtHeight: Float = 0.toFloat()
    private var txtWidth: Float = 0.toFloat()
    private var progressbarText = ""//显示文字
    /**
     * Set only by setProgress; it chooses whether the number or the default_text string comes
     * before progressbarText.
     */
    private var isShowProgress = false

    init {
        // initAttrs must run first, because initVariable builds the paints from strokeWidth,
        // textColor and radius.
        initAttrs(context, attrs)
        initVariable()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        // No default style is applied, so the fallbacks 80 and 10 below are raw pixel values.
        val typeArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CircleProgressbar, 0, 0)
        radius = typeArray.getDimension(R.styleable.CircleProgressbar_radius, 80f)
        strokeWidth = typeArray.getDimension(R.styleable.CircleProgressbar_strokeWidth, 10f)
        ringColor = typeArray.getColor(R.styleable.CircleProgressbar_ringColor, Color.RED)
        defaultRingColor = typeArray.getColor(R.styleable.CircleProgressbar_defaultRingColor, Color.CYAN)
        reserve = typeArray.getBoolean(R.styleable.CircleProgressbar_reserve, false)
        textColor = typeArray.getColor(R.styleable.CircleProgressbar_textColor, Color.WHITE)
        typeArray.recycle()
    }

    private fun initVariable() {
        ringPaint = Paint()
        ringPaint.isAntiAlias = true
        ringPaint.isDither = true
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeCap = Paint.Cap.ROUND
        ringPaint.strokeWidth = strokeWidth

        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.color = textColor
        textPaint.textSize = radius / 2
        txtHeight = getTxtHeight(textPaint)

        currentProgress = 0
        // Only text containing a newline is drawn by onDraw, so this value alone shows no text.
        progressbarText = "单位数据"
    }

    /**
     * 获取文字高度
     */
    fun getTxtHeight(textPaint: TextPaint): Float {
        val fontMetrics = textPaint.fontMetrics
        // The ascent is negative (above the baseline), so its magnitude is added to the descent to
        // give the full line height.
        return Math.abs(fontMetrics.ascent) + fontMetrics.descent
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (currentProgress >= 0) {

            // Example: width 400, height 300 and radius 80 give the rectangle (120, 70, 280, 230);
            // width / 2 is integer division before the float radius is subtracted.
            val left = width / 2 - radius
            val top = height / 2 - radius
            val right = width / 2 + radius
            val bottom = height / 2 + radius

            val ringRect = RectF(left, top, right, bottom)
            ringPaint.color = defaultRingColor
            // The full background circle, so the unfilled part of the ring still shows.
            canvas.drawArc(ringRect, 0f, 360f, false, ringPaint)

            ringPaint.color = ringColor
            if (reserve) {
                /***逆时针递减  */
                val sweepAngle: Float = (-this.currentProgress).toFloat() / this.totalProgress * 360
                // Start angle -90 is twelve o'clock; with 25 of 100 the sweep is -90, an arc
                // running anticlockwise to nine o'clock.
                canvas.drawArc(ringRect, -90f, sweepAngle, false, ringPaint)
            } else {
                /***正时针递增  */
                val sweepAngle: Float = currentProgress.toFloat() / totalProgress * 360
                // With 25 of 100 the sweep is 0.25 * 360 = 90, an arc running clockwise from
                // twelve to three o'clock.
                canvas.drawArc(ringRect, -90f, sweepAngle, false, ringPaint)
            }


            val text = if (this.isShowProgress) currentProgress.toString() + progressbarText else context.getString(R.string.default_text) + progressbarText
            // Text without a newline is not drawn at all; the part before the first newline
            // becomes the larger top line.
            if (text.contains("\n")) {
                //换行符前的文本
                val text0 = text.substring(0, text.indexOf("\n"))
                var staticLayout: StaticLayout
                if (!text0.isEmpty()) {
                    // 600 px layout width with a spacing multiplier of 0.5.
                    staticLayout = StaticLayout(text0, textPaint, 600, Layout.Alignment.ALIGN_NORMAL, 0.5f, 0f, true)
                    txtWidth = textPaint.measureText(text0, 0, text0.length)
                    textPaint.textSize = radius / 2.8f
                    textPaint.isAntiAlias = true
                    textPaint.textAlign = Paint.Align.CENTER
                    txtHeight = getTxtHeight(textPaint)
                    canvas.save()
                    // The top line sits above the vertical centre by its own height plus 5 px;
                    // CENTER alignment centres it on the translated x.
                    canvas.translate(width / 2f, height / 2f - txtHeight - 5)
                    staticLayout.draw(canvas)
                    canvas.restore()
                }
                // Removing text0 plus the newline leaves the second line.
                val text1 = text.replace(text0 + "\n", "")
                if (!text1.isEmpty()) {
                    staticLayout = StaticLayout(text1, textPaint, 600, Layout.Alignment.ALIGN_NORMAL, 0.5f, 0f, true)
                    txtWidth = textPaint.measureText(text1, 0, text1.length)
                    textPaint.textSize = radius / 4
                    textPaint.isAntiAlias = true
                    textPaint.textAlign = Paint.Align.CENTER
                    txtHeight = getTxtHeight(textPaint)
                    canvas.save()
                    // The smaller second line starts 5 px above the vertical centre, just under
                    // the first.
                    canvas.translate(width / 2f, height / 2f - 5)
                    staticLayout.draw(canvas)
                    canvas.restore()
                }
            }
        }
        requestLayout()
    }

    /**
     * 设置当前的进度
     * @param progress
     */
    fun setProgress(progress: String?) {
        // A null value or the default_text string resets the ring to zero and hides the number;
        // any other string must parse as an integer, or parseInt throws NumberFormatException.
        if (progress != null && progress != context.getString(R.string.default_text)) {
            this.currentProgress = Integer.parseInt(progress)
            this.isShowProgress = true
        } else {
            this.currentProgress = 0
            this.isShowProgress = false
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate()  //刷新UI
    }

    fun setText(text: String) {
        // Nothing is invalidated here, so the new text appears on the next redraw.
        this.progressbarText = text
    }

    fun setText(@StringRes textRes: Int) {
        this.progressbarText = context.getString(textRes)
    }

    fun setTotalProgress(progress: Int) {
        this.totalProgress = progress
    }

    fun setProgressColor(@ColorRes color: Int) {
        // The colour resource is resolved through the application's resources, not the view's
        // context.
        this.ringColor = BaseApplication.instance.resources.getColor(color)
    }


}
