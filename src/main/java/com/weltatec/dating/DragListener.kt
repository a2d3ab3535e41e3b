/*
 * Adds each pointer drag's movement to two shared float states, so dx and dy hold the running
 * total offset.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

class DragListener(
    private val dx: MutableFloatState,
    private val dy: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, drag: Offset) {
        // Consuming the change keeps other pointer handlers from acting on the same drag.
        change.consume()
        dx.floatValue += drag.x
        dy.floatValue += drag.y
    }
}
