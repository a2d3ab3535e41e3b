package com.weltatec.dating

import org.json.JSONObject

// Send a round message; failures are reported through onError.
suspend fun sendMessage(api: Api, token: String, roundId: Int, msg: String, onError: (String) -> Unit) {
    try {
        // Any exception is caught and passed to onError instead of propagating.
        api.call("messages", token, JSONObject().put("round_id", roundId).put("text", msg))
    } catch (e: Exception) { onError(e.message ?: "Send failed") }
}
