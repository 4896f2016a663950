/*
 * Draws the theme's listDivider drawable along the bottom of each RecyclerView child, inset 8 dp
 * on each side, and reserves that drawable's height below every item. The drawable is read once in
 * init; if the theme has none, items get no offset and nothing is drawn. Children tagged
 * "no_decorator" are skipped when drawing, though their bottom offset is still reserved.
 */
package com.peldatec.chinascanandtranslate.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class DarthkilerItemDecorator(val context: Context) : RecyclerView.ItemDecoration() {
    var mDivider: Drawable? = null
    private val mBounds = Rect()

    init {
        val attributes = context.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.listDivider
            )
        )
        mDivider = attributes.getDrawable(0)
        attributes.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || mDivider == null) {
            return
        }
        drawItem(c, parent)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // The indexed set means set(0, 0, 0, height), so only a bottom offset is reserved.
        outRect[0, 0, 0] = mDivider!!.intrinsicHeight
    }

    private fun drawItem(canvas: Canvas, recyclerView: RecyclerView) {
        val left: Int
        val right: Int
        canvas.save()
        // With clipToPadding, drawing is clipped to the padded area and the divider is inset 8 dp
        // inside the padding; otherwise it spans the full width minus 8 dp per side.
        if (recyclerView.clipToPadding) {
            left = recyclerView.paddingLeft + Utils.dpToPx(8)
            right = recyclerView.width - recyclerView.paddingRight - Utils.dpToPx(8)
            canvas.clipRect(
                left, recyclerView.paddingTop, right,
                recyclerView.height - recyclerView.paddingBottom
            )
        } else {
            left = 0 + Utils.dpToPx(8)
            right = recyclerView.width - Utils.dpToPx(8)
        }
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            // Children tagged "no_decorator" get no divider
            if (child.tag == null || child.tag != "no_decorator") {
                recyclerView.getDecoratedBoundsWithMargins(child, mBounds)
                // Adding translationY keeps the divider on the item while it animates; e.g. bounds
                // bottom 200 with translationY 12.4 gives bottom 212, and top is 212 minus the
                // drawable height.
                val bottom = mBounds.bottom + child.translationY.roundToInt()
                val top = bottom - mDivider!!.intrinsicHeight
                mDivider!!.setBounds(left, top, right, bottom)
                mDivider!!.draw(canvas)
            }
        }
        canvas.restore()
    }
}
