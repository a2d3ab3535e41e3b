package com.weltatec.dating

import org.json.JSONObject

// Send a "yes" decision for the current round.
suspend fun sendYesDecision(api: Api, token: String) {
    // Exceptions propagate to the caller; nothing here catches them.
    api.call("decide", token, JSONObject().put("yes", true))
}
