package com.weltatec.dating

import org.json.JSONObject

// Leave the live room (failures ignored) and return home.
suspend fun leaveLive(onHome: () -> Unit, api: Api, token: String) {
    runCatching { api.call("leave", token, JSONObject()) }
    // Called whether or not the leave request succeeded.
    onHome()
}
