package com.weltatec.dating

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Sends the draft text as an answer and clears it only on success, so a failed send keeps the
 * text.
 */
fun sendAnswer(api: Api, token: String, onError: (String) -> Unit, draft: MutableState<String>) {
    try {
        api.call("answer", token, JSONObject().put("text", draft.value))
        draft.value = ""
    } catch (e: Exception) {
        // An exception without a message reports a fixed fallback text.
        onError(e.message ?: "Could not send")
    }
}
