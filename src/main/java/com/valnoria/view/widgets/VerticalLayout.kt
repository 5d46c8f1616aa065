/*
 * A card-backed LinearLayout whose rows are built once in the constructor from the first attribute
 * of the VerticalLayout styleable. Each text becomes an inflated item_mine row showing that text
 * and the icon at the same position in iconArray. Tapping a row calls the listener given to
 * addItemClickListener with this layout and the row's index. The listener is read at tap time, so
 * it can be set after inflation.
 */
package com.valnoria.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valnoria.R

class VerticalLayout : LinearLayout {
    /**
     * Icons are matched to texts by index, so the attribute may list at most these six texts; a
     * seventh would index past the end.
     */
    private val iconArray = listOf<Int>(
        R.drawable.ic_history,
        R.drawable.ic_suggest,
        R.drawable.ic_about,
        R.drawable.ic_suggest,
        R.drawable.ic_about,
        R.drawable.ic_about
    )
    private var itemClickListener: ((VerticalLayout, Int) -> Unit)? = null

    constructor(context: Context) : this(
        context, null
    )

    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs, 0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalLayout)
        // first attribute of the VerticalLayout styleable: the item texts
        val itemsArray = typedArray.getTextArray(0)
        this.removeAllViews()
        if (itemsArray != null && itemsArray.size > 0) {
            var index = 0
            for (item in itemsArray) {
                // A new variable on each pass lets every click lambda keep its own row number, for
                // example 0 for the first row and 2 for the third.
                var itemIndex = index++
                var inflater: LayoutInflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.item_mine, null, false)
                val tvItem = view.findViewById<TextView>(R.id.tvItem)
                tvItem.text = item
                val ivItem = view.findViewById<ImageView>(R.id.ivItem)
                ivItem.setImageResource(iconArray[itemIndex])
                addView(view)
                view.setOnClickListener {
                    itemClickListener?.invoke(this, itemIndex)
                }
            }
        }
        typedArray.recycle()
        setBackgroundResource(R.drawable.shape_card_noborder)
    }

    fun addItemClickListener(l: (VerticalLayout, Int) -> Unit) {
        itemClickListener = l
    }
}
