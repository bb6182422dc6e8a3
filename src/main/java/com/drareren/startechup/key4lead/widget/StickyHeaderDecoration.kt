package com.drareren.startechup.key4lead.widget

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Draws over the top of the list the header row of the group the first visible row belongs to.
 * When the next group's header row reaches the drawn one, it pushes it up and out.
 */
class StickyHeaderDecoration(
    private val recyclerView: RecyclerView,
    private val listener: StickyHeaderInterface
) : RecyclerView.ItemDecoration() {

    private var headerView: View? = null
    private var headerLayout = 0

    private var topPosition = RecyclerView.NO_POSITION
    private var headerPosition = RecyclerView.NO_POSITION

    private var observedAdapter: RecyclerView.Adapter<*>? = null
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        // New contents may group the rows differently, so the header is looked up again.
        override fun onChanged() {
            topPosition = RecyclerView.NO_POSITION
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val adapter = parent.adapter ?: return
        if (adapter !== observedAdapter) {
            observedAdapter?.unregisterAdapterDataObserver(dataObserver)
            adapter.registerAdapterDataObserver(dataObserver)
            observedAdapter = adapter
            topPosition = RecyclerView.NO_POSITION
        }

        val topChild = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(topChild)
        if (position == RecyclerView.NO_POSITION) return

        // Looked up again only when another row reaches the top, or the contents change.
        if (position != topPosition) {
            topPosition = position
            headerPosition = listener.getHeaderPositionForItem(position)
        }

        // Rows above the first header belong to no group, so nothing is drawn for them.
        if (headerPosition !in 0 until adapter.itemCount || !listener.isHeader(headerPosition)) return

        val header = getHeaderView(headerPosition, parent)

        // The first header row that overlaps the drawn header moves it up by the overlap.
        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.top >= header.height) break

            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && listener.isHeader(position)) {
                offset = child.top - header.height
                break
            }
        }

        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
    }

    /**
     * The header view is inflated once per layout and bound again for every draw.
     */
    private fun getHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val layout = listener.getHeaderLayout(headerPosition)
        val view = headerView?.takeIf { headerLayout == layout }
            ?: LayoutInflater.from(recyclerView.context).inflate(layout, recyclerView, false)
        headerView = view
        headerLayout = layout

        listener.bindHeaderData(view, headerPosition)
        measureAndLayout(parent, view)
        return view
    }

    /**
     * The header is not attached to the list, so it is measured at the list's width and laid out
     * at its top left corner.
     */
    private fun measureAndLayout(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    interface StickyHeaderInterface {
        /**
         * Whether the row at itemPosition is a header row.
         */
        fun isHeader(itemPosition: Int): Boolean

        /**
         * The position of the header row of the group that itemPosition belongs to.
         */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        /**
         * Fills header, inflated from getHeaderLayout, with the data of the row at headerPosition.
         */
        fun bindHeaderData(header: View, headerPosition: Int)

        fun getHeaderLayout(headerPosition: Int): Int
    }
}
