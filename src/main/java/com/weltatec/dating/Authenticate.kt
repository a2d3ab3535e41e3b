/*
 * Registers or logs in through the app API, keeps the returned token in the token state and in
 * SharedPreferences under "token", then switches screen; any failure, including a reply with no
 * token field, lands in the error state.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun authenticate(
    email: String, pass: String, register: Boolean, name: String, age: Int,
    prefs: android.content.SharedPreferences, error: MutableState<String>,
    token: MutableState<String>, screen: MutableState<String>,
) {
    try {
        setError(error, "")
        val body = JSONObject().put("email", email).put("password", pass)
        // Name and age are sent only with registration requests.
        if (register) body.put("name", name).put("age", age)
        val res = appApi().call(if (register) "register" else "login", null, body)
        writeToken(token, res.getString("token"))
        prefs.edit().putString("token", readToken(token)).apply()
        // New users go to profile setup; existing users go straight home.
        setScreen(screen, if (register) "profile" else "home")
    } catch (e: Exception) {
        setError(error, e.message ?: e.toString())
    }
}
