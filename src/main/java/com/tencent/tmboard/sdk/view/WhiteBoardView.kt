/*
 * Runs a drawing surface backed by the native tmboard library. The view owns an ARGB_8888 bitmap
 * sized in onMeasure, passes it and every touch to JniUtil, and paints that bitmap in onDraw. Once
 * the first bitmap exists, two self-reposting runnables on mHandler call JniUtil every 66 ms and
 * 100 ms, until close or recycleBitmap removes them. Text entry places a transparent EditText in
 * the parent ViewGroup, at a tap or over text picked by a double-tap, and sends its contents to
 * JniUtil on every change. Tool and font settings are read from JniUtil whenever
 * onConfigChangeUpdate is called.
 */
package com.tencent.tmboard.sdk.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.core.view.GestureDetectorCompat

import com.tencent.tmboard.sdk.base.TextEditInfo
import com.tencent.tmboard.sdk.util.JniUtil
import com.tencent.tmboard.sdk.util.SavePicture

class WhiteBoardView : View, View.OnTouchListener {
    /**
     * True from a down event until the gesture ends. In single-finger mode it also keeps later
     * fingers from reaching JniUtil, because only the first down finds it false.
     */
    private var mIsFingerPresent: Boolean = false
    private lateinit var mPaint: Paint
    private var mHostListener: OnTouchListener? = null
    private lateinit var mGestureDetector: GestureDetectorCompat
    /**
     * Drawing target shared with JniUtil. It is created at the measured size in onMeasure,
     * replaced when that size changes, and recycled and set to null by recycleBitmap.
     */
    private var mBitmap: Bitmap? = null

    private var isEditText: Boolean = false
    /**
     * Last value read from JniUtil.getToolType; the gesture handlers compare it with the text and
     * select constants below.
     */
    private var mToolType: Int = 0
    private var mInputManager: InputMethodManager

    private val BOARD_TOOL_TYPE_TEXT = 7
    private val BOARD_TOOL_TYPE_SELECT = 5
    private var curTextFontSize: Float = 28F
    private var curTextFontColor = Color.BLACK
    private var curTextFontStyle: Int = 0

    /**
     * Anchor of the current box's text, sent with every text change. It is set to the tap point or
     * to the TextEditInfo start. After the box's first layout, startY is replaced by the corrected
     * top margin.
     */
    var startX = 0f
    var startY = 0f
    var curEditText: EditText? = null // 当前处于编辑状态的EditText
    private val EDIT_MIN_WIDTH = 10 // 编辑框的初始大小
    private val SELECT_EDIT_OFFSET_WIDTH = 10 // 编辑框的宽度偏移量

    /**
     * Result of the last double-tap lookup. createEditText preloads its text into the new box, and
     * switching to the text tool resets it to null so that a fresh box starts empty.
     */
    private var mTextEditInfo: TextEditInfo? = null
    private var mEditLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Non-zero only while editing existing text picked by a double-tap. It fixes the box width so
     * lines wrap, and makes the watcher send per-line arrays instead of one string. clearEditText
     * resets it to 0.
     */
    private var editWidth: Int = 0
    /**
     * Set when the open box came from a double-tap. A tool update to select then keeps that box
     * open, and a single tap elsewhere closes it.
     */
    private var mDoubleClickText = false

    // 字体样式
    class TextFontStyle {
        /**
         * updateTextFontStyleChange matches these values one by one, so a sum such as 3 is not
         * read as bold plus italic and falls back to a normal face.
         */
        companion object {
            // 常规字体
            var kTMTextFontNormal: Int = 0

            // 加粗
            var kTMTextFontBold: Int = 1

            // 斜体
            var kTMTextFontItalic: Int = 2

            // 下划线
            var kTMTextFontUnderLine: Int = 4
        }
    }

    /**
     * Layer bitmap passed to JniUtil.addCanvasLayer for each new box. It is created once at the
     * view size and kept until recycleBitmap.
     */
    private var mTextBitmap: Bitmap? = null
    private val mTextChangedListener: TextWatcher = object : TextWatcher {
        // Fires on every edit, including when createEditText fills the box with existing text, so
        // JniUtil always receives the full current contents at (startX, startY), not just the
        // change.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // 实时保存当前编辑框里的内容
            if (editWidth > 0) {
                this@WhiteBoardView.editText(getTextArray(), startX, startY)
            } else {
                drawText(s.toString(), startX, startY)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Registering this view as its own listener goes through the overridden setOnTouchListener,
     * which passes it to super. The native library is loaded before any touch can reach JniUtil.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setOnTouchListener(this)
        System.loadLibrary("tmboard")

        mPaint = Paint()
        mGestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            // With the select tool, asks JniUtil for text at the tap point. Only when that text is
            // non-empty does it open a box over it, at the returned start point and with the
            // returned width.
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                // 双击拖动，显示编辑框，编辑双击的文字
                if (mToolType == BOARD_TOOL_TYPE_SELECT) {
                    if (null != e) {
                        mTextEditInfo = JniUtil.enterEditText(e.x, e.y)
                        mTextEditInfo?.also {
                            if (it.text.isNotEmpty()) {
                                editWidth = it.editWidth.toInt() // 用实现文本框占的像素宽值
                                mDoubleClickText = true
                                startX = it.startX
                                startY = it.startY
                                createEditText(startX, startY)
                            }
                        }
                    }
                }
                return super.onDoubleTap(e)
            }

            // With the text tool, a tap opens a box only when none is open. When a box is open, a
            // tap anywhere but the exact anchor closes it, so placing a new box takes a second
            // tap.
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                if (null == e) {
                    return super.onSingleTapUp(e)
                }
                //创建新的输入框子布局，加入子布局并取得焦点，准备输入文字
                if (mToolType == BOARD_TOOL_TYPE_TEXT) {
                    if (null != curEditText) {
                        if (startX == e.x && startY == e.y) {
                        } else {
                            clearEditText()
                        }
                    } else {
                        startX = e.x
                        startY = e.y
                        createEditText(e.x, e.y)
                    }
                } else if (mToolType == BOARD_TOOL_TYPE_SELECT) {
                    // 双击模式，并且在编辑过程中，单击其他区域，需要关闭编辑框
                    if (mDoubleClickText && curEditText != null && (startX != e.x || startY != e.y)) {
                        clearEditText()
                        mDoubleClickText = false
                    }
                }
                return super.onSingleTapUp(e)
            }
        })
        mInputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Each action only says what changed; the handler then reads the current value from JniUtil
     * itself. Unknown actions are ignored.
     */
    fun onConfigChangeUpdate(action: Int) {
        Log.d(TAG, "onConfigChangeUpdate: action = $action")
        when (action) {
            UPDATE_ACTION_TOOL_TYPE -> updateToolType()
            UPDATE_ACTION_TEXT_FONT_STYLE -> updateTextFontStyleChange()
            UPDATE_ACTION_TEXT_FONT_COLOR -> updateTextFontColorChange()
            UPDATE_ACTION_TEXT_FONT_SIZE -> updateTextFontSizeChange()
            else -> {}
        }
    }

    companion object {
        private const val TAG = "WhiteBoardView"
        private const val DEFAULT_POINTER_ID = 0

        private const val UPDATE_ACTION_TEXT_FONT_COLOR = 0
        private const val UPDATE_ACTION_TEXT_FONT_SIZE = 1
        private const val UPDATE_ACTION_TEXT_FONT_STYLE = 2
        private const val UPDATE_ACTION_TOOL_TYPE = 3
    }

    private var mTypeface: Typeface? = null

    /**
     * Set by updateTextFontSizeChange and cleared by the open box's layout listener once it has
     * moved the box.
     */
    internal var isFontSizeChanged = false
    /**
     * Only forwards the type to JniUtil.openBoard; the bitmap and the runnables are set up
     * separately in onMeasure.
     */
    fun open(type: Int) {
        Log.i("tmboardKP:", "OpenBoard type$type")
        JniUtil.openBoard(type)
    }

    /**
     * Reposts itself every 66 ms, about 15 runs per second, once onMeasure has posted it. It stops
     * only when removeCallbacks runs in close or recycleBitmap.
     */
    private var mSendDataRunnable: Runnable = object : Runnable {
        override fun run() {
            JniUtil.dynamicSendViewData()
            mHandler.postDelayed(this, 66)
        }
    }

    /**
     * Same self-reposting pattern at 100 ms, ten runs per second.
     */
    private var mUpdateVectorRunnable = object : Runnable {
        override fun run() {
            JniUtil.UpdateCooperationData()
            mHandler.postDelayed(this, 100)
        }
    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that constructs the view,
     * and both runnables run on that thread.
     */
    internal var mHandler = Handler()
    /**
     * Closes the native board and stops both runnables but keeps the bitmaps. It returns this so
     * calls can be chained.
     */
    fun close(isClearBoard: Boolean = false): WhiteBoardView {
        Log.i("tmboardKP:", "close whiteBoardView")
        JniUtil.closeBoard(isClearBoard)
        mHandler.removeCallbacks(mSendDataRunnable)
        mHandler.removeCallbacks(mUpdateVectorRunnable)
        return this
    }

    /**
     * Afterwards mBitmap is null, so the next onMeasure with a positive size runs the full
     * initialisation again and restarts the runnables.
     */
    fun clearAll() {
        JniUtil.resetBoard()
        recycleBitmap()
    }

    /**
     * The runnables are removed only when the main bitmap existed, because they are started
     * together with its first creation.
     */
    fun recycleBitmap() {
        if (mBitmap != null) {
            Log.i("tmboardKP:", "recycleBitmap")
            mBitmap!!.recycle()
            mBitmap = null
            mHandler.removeCallbacks(mSendDataRunnable)
            mHandler.removeCallbacks(mUpdateVectorRunnable)
        }

        if (mTextBitmap != null) {
            Log.i("tmboardKP:", "recycleBitmap text")
            mTextBitmap!!.recycle()
            mTextBitmap = null
        }
    }

    private var mIsMFSupported = false

    /**
     * Set whether WhiteBoardView support multiFingers or not.
     * @param isSupported True means WhiteBoardView will support multiFingers, otherwise shows it will not support it.
     */
    fun setMultiFingersState(isSupported: Boolean) {
        // The flag is read on every touch event, so a change applies from the next event on.
        if (mIsMFSupported != isSupported) {
            mIsMFSupported = isSupported
        }
    }

    private var mCurPointerId: Int = 0
    /**
     * In multi-finger mode every pointer is forwarded. Otherwise only pointer id 0 counts: its
     * down is sent only when no finger is present, moves are sent only when it is first in the
     * event, and its lift ends tracking.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val actionIndex = event.actionIndex
        val pointerId = event.getPointerId(actionIndex)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (mIsMFSupported || !mIsFingerPresent) {
                    JniUtil.tapMultiFingersDown(event.getX(actionIndex), event.getY(actionIndex), pointerId)
                }
                mIsFingerPresent = true
                Log.d(TAG, "onTouchWhenMultiFingersDown: $event")
            }

            MotionEvent.ACTION_MOVE -> {
                val x = FloatArray(event.pointerCount)
                val y = FloatArray(event.pointerCount)
                val pointerIds = IntArray(event.pointerCount)
                for (i in 0 until event.pointerCount) {
                    val pointerIndex = event.findPointerIndex(event.getPointerId(i))
                    pointerIds[i] = event.getPointerId(i)
                    x[i] = event.getX(pointerIndex)
                    y[i] = event.getY(pointerIndex)
                    Log.d(TAG, "onTouchWhenMultiFingersMove: pointerId = $pointerIndex")
                }
                // Example in single-finger mode: with pointers 0 and 1 down, pointerIds is [0, 1],
                // so only x[0] and y[0] for id 0 are sent through copyOf(1).
                mCurPointerId = pointerIds[0]
                if (mIsFingerPresent) {
                    if (mIsMFSupported) {
                        JniUtil.tapMultiFingersMoved(x, y, pointerIds)
                    } else if (mCurPointerId == DEFAULT_POINTER_ID) {
                        JniUtil.tapMultiFingersMoved(x.copyOf(1), y.copyOf(1), pointerIds.copyOf(1))
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (mIsFingerPresent && (mIsMFSupported || pointerId == DEFAULT_POINTER_ID)) {
                    JniUtil.tapMultiFingersUp(event.getX(actionIndex), event.getY(actionIndex), pointerId)
                }
                // In single-finger mode, lifting pointer 0 ends tracking even while other fingers
                // stay down, so their later moves are dropped.
                if (event.pointerCount == 0 || (!mIsMFSupported && pointerId == DEFAULT_POINTER_ID)) {
                    mIsFingerPresent = false
                }
                Log.d(TAG, "onTouchWhenMultiFingersUp: $event")
            }
            MotionEvent.ACTION_UP -> {
                if (mIsFingerPresent) {
                    if (mIsMFSupported) {
                        JniUtil.tapMultiFingersUp(event.getX(actionIndex), event.getY(actionIndex), pointerId)
                    } else if (pointerId == DEFAULT_POINTER_ID) {
                        JniUtil.tapMultiFingersUp(event.getX(actionIndex), event.getY(actionIndex), pointerId)
                    }
                }
                // ACTION_UP is the last finger leaving, so tracking resets here whatever the mode.
                mIsFingerPresent = false
                Log.d(TAG, "onTouchUp: $event")
            }
        }

        //如果用户设置了触摸监听，也通知给用户触摸事件
        mHostListener?.also {
            it.onTouch(v, event)
        }
        mGestureDetector.onTouchEvent(event)
        // The host listener's return value is ignored. Returning true keeps the whole gesture
        // coming to this view, and the gesture detector sees each event after the JniUtil calls.
        return true
    }

    /**
     * Keeps this view as the listener the framework calls. Any other listener is stored and called
     * from onTouch after the native handling.
     */
    override fun setOnTouchListener(l: OnTouchListener) {
        if (l != this) {
            mHostListener = l
        } else {
            super.setOnTouchListener(l)
        }
    }

    /**
     * Draws the shared bitmap at the view's origin. Until onMeasure creates it, only the default
     * background shows.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mBitmap == null) {
            return
        }
        canvas.drawBitmap(mBitmap!!, 0f, 0f, mPaint)
    }

    /**
     * Does not call super, so the view's own background stays unchanged and the colour goes only
     * to JniUtil.
     */
    override fun setBackgroundColor(color: Int) {
        JniUtil.setBackgroundColor(color)
    }

    private var mBackgroundBitmap: Bitmap? = null
    private var mBackgroundBitmapWidth = 0
    private var mBackgroundBitmapHeight = 0
    /**
     * Only stores the bitmap and its size. They reach JniUtil when onMeasure creates the first
     * bitmap, so a call made after that waits for the next such creation, for example after
     * clearAll.
     */
    fun setBackgroundBitmap(bitmap: Bitmap, bitmap_width: Int, bitmap_height: Int) {
        Log.i("tmboard", "bitmap_width: $bitmap_width height: $bitmap_height, bitmap: $bitmap")
        mBackgroundBitmap = bitmap
        mBackgroundBitmapWidth = bitmap_width
        mBackgroundBitmapHeight = bitmap_height
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        val density = resources.displayMetrics.density
        Log.i("tmboardKP:", "onMeasure width:$width,height:$height,density:$density")
        // Zero sizes are skipped because Bitmap.createBitmap throws for non-positive dimensions.
        if (measuredWidth > 0 && measuredHeight > 0) {
            //初始化
            if (mBitmap == null) {
                // A 1080 x 720 view gives a bitmap of 1080 * 720 * 4 = 3,110,400 bytes. The
                // runnables are posted only on this path, so they start once per bitmap created
                // here.
                mBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                JniUtil.initWhiteBoardView(this, measuredWidth, measuredHeight, mBitmap!!)
                mBackgroundBitmap?.also {
                    JniUtil.setBackgroundBitmap(it, mBackgroundBitmapWidth, mBackgroundBitmapHeight)
                }

                mHandler.post(mSendDataRunnable)
                mHandler.post(mUpdateVectorRunnable)
            }

            // Runs on every measure with a positive size, so JniUtil always gets the current size
            // and density.
            JniUtil.initConfiguration(measuredWidth, measuredHeight, resources.displayMetrics.density)
            //当尺寸变化时，需要重新生成bitmap
            if (null == mBitmap
                || mBitmap!!.isRecycled
                || (mBitmap != null && mBitmap!!.width != measuredWidth)
                || (mBitmap != null && mBitmap!!.height != measuredHeight)
            ) {
                // Right after the first-creation branch the size already matches, so this only
                // replaces the bitmap when a later measure brings a new size. The old bitmap is
                // recycled before JniUtil.updateBitmap gets the new one.
                if (mBitmap != null) {
                    mBitmap!!.recycle()
                    mBitmap = null
                }
                mBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                Log.i(
                    "tmboardKP:", "configuration size change: view width:" + this.width + ",view height:"
                            + this.height + ',' + "bitmap width:"
                            + mBitmap!!.width + ",bitmap height:" + mBitmap!!.height
                )
                JniUtil.updateBitmap(measuredWidth, measuredHeight, mBitmap!!)
            }
        }
    }

    /**
     * Returns a new bitmap on each call, owned by the caller and filled by JniUtil for the given
     * position. Width and height must be positive.
     */
    fun getWhiteboardBitmap(
        width: Int,
        height: Int,
        position: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        JniUtil.updateBitmapByPosition(width, height, bitmap, position)
        return bitmap
    }

    /**
     * Text tool: clears the double-tap info so the next box starts empty. Select tool: keeps a box
     * opened by a double-tap and closes any other. Any other tool: closes the open box.
     */
    private fun updateToolType() {
        mToolType = JniUtil.getToolType()
        when (mToolType) {
            BOARD_TOOL_TYPE_TEXT -> {
                mTextEditInfo = null
                setUseText(true)
            }
            BOARD_TOOL_TYPE_SELECT -> {
                setUseText(false)
                if (null != curEditText && !mDoubleClickText) {
                    clearEditText()
                }
            }
            else -> {
                setUseText(false)
                if (null != curEditText) {
                    clearEditText()
                }
            }
        }
    }

    private fun updateTextFontStyleChange() {
        var isUnderLine = false
        // Example: style 4 gives a normal face with underline, and style 1 gives bold without
        // underline.
        val fontStyle: Int = when (JniUtil.getTextFontStyle()) {
            TextFontStyle.kTMTextFontNormal -> Typeface.NORMAL
            TextFontStyle.kTMTextFontBold -> Typeface.BOLD
            TextFontStyle.kTMTextFontItalic -> Typeface.ITALIC
            TextFontStyle.kTMTextFontUnderLine -> {
                isUnderLine = true
                Typeface.NORMAL
            }
            else -> Typeface.NORMAL
        }
        // The underline is a paint flag of its own, so a change of it alone also updates the box.
        if (fontStyle != curTextFontStyle || isUnderLine != curEditText?.paint?.isUnderlineText) {
            // With no box open, the right side of the check is null and never equals a Boolean, so
            // the style is still stored here for createEditText to use.
            curTextFontStyle = fontStyle
            curEditText?.paint?.isUnderlineText = isUnderLine
            curEditText?.setTypeface(Typeface.create(Typeface.DEFAULT, curTextFontStyle))
        }
    }

    /**
     * The colour is kept even with no box open, so createEditText applies it to the next box.
     */
    private fun updateTextFontColorChange() {
        val textColor = JniUtil.getTextFontColor()
        if (textColor != curTextFontColor) {
            curEditText?.setTextColor(textColor)
            curTextFontColor = textColor
        }
    }

    /**
     * Sizes are in pixels, as in createEditText. The flag asks the open box's global layout
     * listener to reposition the box once the new size is laid out.
     */
    private fun updateTextFontSizeChange() {
        val textFontSize: Float = JniUtil.getTextFontSize()
        if (curTextFontSize != textFontSize) {
            curEditText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize)
            curTextFontSize = textFontSize
            isFontSizeChanged = true
        }
    }

    internal fun changEditLocation() {
        curEditText?.also {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            // After the first layout startY already holds the box's corrected top margin (see
            // createEditText), where the text is drawn, so the box keeps that top and grows or
            // shrinks below it.
            params.topMargin = startY.toInt()
            it.layoutParams = params
        }
    }

    /**
     * Builds the box hidden and adds it to the parent. Only after its first layout does it move
     * the box into place, fill it, show it and open the keyboard, while the native layer is added
     * straight away.
     */
    private fun createEditText(left: Float, top: Float) {
        curEditText = EditText(context)
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )//创建子布局参数
        params.leftMargin = left.toInt()
        params.topMargin = top.toInt()

        // Only editing existing text sets a fixed width: an editWidth of 120 gives a 130 px box
        // whose lines wrap. A new box instead wraps its content and grows from EDIT_MIN_WIDTH.
        if (editWidth > 0) {
            // 宽度用容器的宽度，这样会自动换行
            params.width = editWidth + SELECT_EDIT_OFFSET_WIDTH
            curEditText?.filters = arrayOf(mCharInputFilter)
        }
        curEditText?.also {
            it.layoutParams = params//设置子布局参数
            it.setTextColor(curTextFontColor)
            it.minWidth = EDIT_MIN_WIDTH
            // Hidden until the posted block has corrected the top margin, so the box never shows
            // at the uncorrected spot.
            it.visibility = View.INVISIBLE
            if (mTypeface != null) {
                it.typeface = mTypeface
            } else {
                it.typeface = Typeface.create(Typeface.DEFAULT, curTextFontStyle)
            }
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextFontSize)//设置字体大小,单位px，与字号变化时一致
            (parent as ViewGroup).addView(it)

            it.post {
                val editView = curEditText!!
                val params = editView.layoutParams as RelativeLayout.LayoutParams
                // Height is only known after the first layout, so the margin is corrected here to
                // put the text's baseline on the tap point. After this, startY holds the corrected
                // top margin instead of the tap point.
                params.topMargin = params.topMargin - (editView.height - editView.paint.fontMetrics.descent.toInt())
                // Example: a tap at y 300, a box height of 40 and a descent of 8 give a top margin
                // of 300 - (40 - 8) = 268.
                editView.layoutParams = params
                mTextEditInfo?.also { textEditInfo ->
                    if (textEditInfo.text.isNotEmpty()) {
                        val factory = Editable.Factory.getInstance()
                        // Setting the text fires the watcher, which sends the existing text at
                        // once using the old startY, because startY is only updated at the end of
                        // this block.
                        editView.text = factory.newEditable(textEditInfo.text)
                        editView.setSelection(textEditInfo.text.length)
                    }
                }

                editView.visibility = View.VISIBLE
                editView.isEnabled = true
                editView.isCursorVisible = true
                editView.requestFocus()
                mInputManager.showSoftInput(curEditText, 0)
                startY = params.topMargin.toFloat()
            }

            // These settings run before the posted block, so the height it measures already has no
            // padding and single spacing.
            it.setPadding(0, 0, 0, 0)
            it.addTextChangedListener(mTextChangedListener)
            it.setBackgroundColor(Color.TRANSPARENT)
            it.includeFontPadding = false
            it.setLineSpacing(0f, 1.0f)

            // 监听字体大小改变，重新计算编辑框位置
            mEditLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Each box registers its own listener, removed in clearEditText. It acts only
                    // while the flag is set, and clears it first so the move runs once per size
                    // change.
                    if (isFontSizeChanged) {
                        isFontSizeChanged = false
                        curEditText?.isCursorVisible = false
                        changEditLocation()
                        // The cursor stays hidden for 100 ms while the box moves, then is shown
                        // again if a box is still open.
                        postDelayed(object : Runnable {
                            override fun run() {
                                curEditText?.isCursorVisible = true
                            }
                        }, 100)
                    }
                }
            }
            it.viewTreeObserver.addOnGlobalLayoutListener(mEditLayoutListener)
        }

        // Uses the view's current width and height, which are positive once it has been laid out.
        // Every later box reuses this bitmap.
        if (null == mTextBitmap) {
            mTextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        // 添加新层
        JniUtil.addCanvasLayer(mTextBitmap)
    }

    /**
     * Passes every input through unchanged; it is attached only to boxes with a fixed editWidth.
     */
    private val mCharInputFilter = InputFilter { source: CharSequence, _: Int, _: Int, _: Spanned?, _: Int, _: Int ->
        source
    }

    /**
     * Undoes createEditText: it detaches the listeners, removes the box, resets editWidth, then
     * deletes the native layer and ends editing. With no box open it does nothing, so a second
     * call has no effect.
     */
    private fun clearEditText() {
        curEditText?.also {
            it.removeTextChangedListener(mTextChangedListener)
            it.setOnKeyListener(null)
            it.viewTreeObserver.removeOnGlobalLayoutListener(mEditLayoutListener)
            (parent as ViewGroup).removeView(it)
            curEditText = null
            editWidth = 0
            // 清除层
            JniUtil.deleteCanvasLayer()
            endEditText()
        }
    }

    /**
     * Splits the text by laid-out lines, so soft wraps count as breaks: "hello world" wrapped
     * after "hello " gives ["hello ", "world"]. A hard break stays at the end of its line, and
     * only zero-length lines, such as the empty last line after a final break, are dropped.
     */
    private fun getTextArray(): Array<String?> {
        val finalArray: MutableList<String?> = ArrayList()
        curEditText?.also {
            val layout = it.layout
            val lineCount = layout.lineCount
            val origin = it.text.toString()
            for (i in 0 until lineCount) {
                val lineStart = layout.getLineStart(i)
                val lineEnd = layout.getLineEnd(i)
                val lineString = origin.substring(lineStart, lineEnd)
                if (lineString.isNotEmpty()) {
                    finalArray.add(lineString)
                }
            }
        }
        return finalArray.toTypedArray()
    }

    /**
     * 发送文字传给C++层
     * @param text 文字
     * @param startX 文字的初始X坐标
     * @param startY 文字的初始Y坐标
     */
    private fun drawText(text: String, startX: Float, startY: Float) {
        JniUtil.drawText(text, startX, startY)
    }

    /**
     * 发送文字传给C++层
     * @param stringArray 文字
     * @param startX 文字的初始X坐标
     * @param startY 文字的初始Y坐标
     */
    private fun editText(stringArray: Array<String?>, startX: Float, startY: Float) {
        JniUtil.editingText(stringArray, startX, startY)
    }

    private fun endEditText() {
        JniUtil.endEditText()
    }

    fun setUseText(isText: Boolean) {
        isEditText = isText
    }

    /**
     * Saves on a new thread. When there is no bitmap, the callback gets false on that worker
     * thread; otherwise SavePicture receives the callback.
     */
    fun saveCurBoard(relativePath: String, callback: SaveCurBoardCallback): Unit {
        Thread(object : Runnable {
            override fun run() {
                // Read once, so a bitmap cleared on the UI thread after the check is not read again.
                val bitmap = mBitmap
                if (bitmap == null) {
                    Log.e("tmboardKP:", "mBitmap is null")
                    callback.onSavedResult(false)
                    return
                }
                SavePicture.saveCurBoard(
                    this@WhiteBoardView.context,
                    bitmap,
                    relativePath,
                    callback
                )
            }
        }).start()
    }

    /**
     * 设置是否开启荧光笔
     */
    fun setHightLighterEnabled(enabled: Boolean) {
        // Forwards straight to JniUtil; the view keeps no state for this setting.
        JniUtil.setHightLighterEnabled(enabled)
    }

}
