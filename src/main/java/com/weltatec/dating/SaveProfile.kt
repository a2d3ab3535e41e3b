/*
 * Posts the profile fields with the stored token and moves to home only when the call succeeds; on
 * failure the screen stays and the error is set.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Save profile → home.
suspend fun saveProfile(
    name: String, age: Int, bio: String, interests: String, radius: Int,
    token: MutableState<String>, screen: MutableState<String>, error: MutableState<String>,
) {
    try {
        // The radius is sent under the key radius_miles.
        appApi().call(
            "profile", readToken(token), JSONObject()
                .put("name", name).put("age", age).put("bio", bio)
                .put("interests", interests).put("radius_miles", radius)
        )
        setScreen(screen, "home")
    } catch (e: Exception) {
        setError(error, e.message ?: "Could not save")
    }
}
