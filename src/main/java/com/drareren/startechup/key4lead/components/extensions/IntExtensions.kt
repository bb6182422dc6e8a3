package com.drareren.startechup.key4lead.components.extensions

import android.content.res.Resources

/**
 * Reads this value as dp and returns the pixels it covers at the screen's density, so 8 gives 16
 * on a 2.0 density screen.
 */
fun Int.toPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}
