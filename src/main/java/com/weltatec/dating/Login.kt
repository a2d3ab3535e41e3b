/*
 * Logs in with email and password, saves the returned token to state and to SharedPreferences,
 * then opens home; errors go to the error state.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun login(
    email: String, pass: String, prefs: android.content.SharedPreferences,
    error: MutableState<String>, token: MutableState<String>, screen: MutableState<String>,
) {
    try {
        setError(error, "")
        val res = appApi().call("login", null, JSONObject().put("email", email).put("password", pass))
        writeToken(token, res.getString("token"))
        // This is the same preference key that authenticate writes.
        prefs.edit().putString("token", readToken(token)).apply()
        setScreen(screen, "home")
    } catch (e: Exception) {
        setError(error, e.message ?: e.toString())
    }
}
