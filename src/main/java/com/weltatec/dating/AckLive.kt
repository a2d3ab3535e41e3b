package com.weltatec.dating

import org.json.JSONObject

// Send an acknowledgement (failures ignored) and return home.
suspend fun ackLive(onHome: () -> Unit, api: Api, token: String) {
    runCatching { api.call("ack", token, JSONObject()) }
    // Called whether or not the ack request succeeded.
    onHome()
}
