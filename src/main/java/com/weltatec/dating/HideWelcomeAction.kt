/*
 * A no-argument callback that sets the shared showWelcome state to false.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableState

class HideWelcomeAction(
    private val showWelcome: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showWelcome.value = false
    }
}
