package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun login(
    email: String, pass: String, prefs: android.content.SharedPreferences,
    errorDelegate: MutableState<String>, tokenDelegate: MutableState<String>, screenDelegate: MutableState<String>,
) {
    try {
        // Clears a previous error before the attempt.
        setError(errorDelegate, "")
        val res = appApi().call("login", null, JSONObject().put("email", email).put("password", pass))
        writeToken(tokenDelegate, res.getString("token"))
        // Stores the same token just written to state, so state and prefs agree.
        prefs.edit().putString("token", readToken(tokenDelegate)).apply()
        // Navigation happens only after the token is saved in both places.
        setScreen(screenDelegate, "home")
    } catch (e: Exception) {
        // toString keeps the exception type visible when there is no message.
        setError(errorDelegate, e.message ?: e.toString())
    }
}
