package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Go live → the live-round screen.
suspend fun goLive(
    tokenDelegate: MutableState<String>,
    screenDelegate: MutableState<String>,
    errorDelegate: MutableState<String>,
) {
    try {
        appApi().call("go_live", readToken(tokenDelegate), JSONObject())
        // Reached only after go_live succeeds; any failure leaves the screen unchanged and sets
        // the error.
        setScreen(screenDelegate, "live")
    } catch (e: Exception) {
        setError(errorDelegate, e.message ?: "Could not go live")
    }
}
