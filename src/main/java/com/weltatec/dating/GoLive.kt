/*
 * Calls go_live with the stored token and moves to the "live" screen only if that call doesn't
 * throw; failures set the error state.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Go live → the live-round screen.
suspend fun goLive(
    token: MutableState<String>,
    screen: MutableState<String>,
    error: MutableState<String>,
) {
    try {
        appApi().call("go_live", readToken(token), JSONObject())
        setScreen(screen, "live")
    } catch (e: Exception) {
        setError(error, e.message ?: "Could not go live")
    }
}
