/*
 * Visibility helpers for Android views, where hide means GONE and show means VISIBLE.
 */
package com.drareren.startechup.key4lead.components.extensions

import android.view.View

fun View.hide() {
    // An INVISIBLE view is not VISIBLE, so hide leaves it INVISIBLE rather than making it GONE.
    if (isVisible())
        visibility = View.GONE
}

fun View.show() {
    if (!isVisible())
        visibility = View.VISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

fun View.beVisible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}
