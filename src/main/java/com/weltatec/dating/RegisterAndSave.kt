/*
 * Creates an account from the form states, then uses the returned token for two more calls that
 * send profile and details. The token or an error message is reported through the callbacks. The
 * steps run in order because both later calls need the registration token.
 */
package com.weltatec.dating

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt
import org.json.JSONObject

/** Register, then save profile + details to the API. */
fun registerAndSave(
    onDone: (String) -> Unit,
    onError: (String) -> Unit,
    dob: MutableState<String>,
    name: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    bio: MutableState<String>,
    looking: MutableState<String>,
    drink: MutableState<String>,
    smoke: MutableState<String>,
    exercise: MutableState<String>,
    pets: MutableState<String>,
    radius: MutableFloatState,
    code: MutableState<String>,
    phone: MutableState<String>,
    gender: MutableState<String>,
    showGender: MutableState<Boolean>,
    orientation: MutableState<String>,
    showOrientation: MutableState<Boolean>,
    interested: MutableState<String>,
    comms: MutableState<String>,
    love: MutableState<String>,
    star: MutableState<String>,
    marketing: MutableState<Boolean>,
) {
    // Any exception in any step, including computing the age, ends the flow and goes to onError.
    // Calls that already succeeded are not undone.
    try {
        val age = ageFrom(dob.value)
        // 1. Create the account.
        val reg = appApi().call(
            "register", null, JSONObject()
                .put("name", name.value).put("email", email.value)
                .put("password", password.value).put("age", age))
        // getString throws if the reply has no token, which sends control to the catch block. The
        // profile call rounds the radius, so 12.5 is sent as 13.
        val token = reg.getString("token")
        // 2. Push profile + details to the API.
        appApi().call("profile", token, JSONObject()
            .put("name", name.value).put("age", age).put("bio", bio.value)
            .put("interests", listOf(looking.value, drink.value,
                smoke.value, exercise.value, pets.value).joinToString(", "))
            .put("radius_miles", radius.floatValue.roundToInt()))
        // The phone is sent as code and number joined by one space, e.g. "+44" and "7700" become
        // "+44 7700". The lifestyle answers are sent again here as separate fields.
        appApi().call("details", token, JSONObject()
            .put("phone", code.value + " " + phone.value).put("gender", gender.value)
            .put("show_gender", showGender.value).put("orientation", orientation.value)
            .put("show_orientation", showOrientation.value)
            .put("interested_in", interested.value).put("looking_for", looking.value)
            .put("drink", drink.value).put("smoke", smoke.value)
            .put("exercise", exercise.value).put("pets", pets.value)
            .put("communication", comms.value).put("love_style", love.value)
            .put("star_sign", star.value).put("marketing", marketing.value)
            .put("dob", dob.value))
        // onDone runs only after all three calls succeed.
        onDone(token)
    } catch (e: Exception) {
        // Falls back to the exception's string form when it has no message.
        onError(e.message ?: e.toString())
    }
}
