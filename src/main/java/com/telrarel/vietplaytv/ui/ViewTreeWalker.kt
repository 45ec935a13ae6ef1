/*
 * Yields a view, then every view beneath it, depth-first in child order.
 */
package com.telrarel.vietplaytv.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

suspend fun SequenceScope<View>.yieldViewTree(view: View) {
    yield(view)
    if (view is ViewGroup) {
        view.children.forEach { yieldViewTree(it) }
    }
}
