/*
 * A callback that sets showWelcome to false and moves the step counter forward in one call.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class WelcomeDoneAction(
    private val showWelcome: MutableState<Boolean>,
    private val step: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        showWelcome.value = false
        // Each call adds one, so calling it twice moves forward two steps.
        step.intValue += 1
    }
}
