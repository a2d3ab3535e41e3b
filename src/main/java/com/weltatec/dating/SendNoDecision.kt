package com.weltatec.dating

import org.json.JSONObject

/**
 * Records a "no" decision; any exception from the call reaches the caller.
 */
fun sendNoDecision(api: Api, token: String) {
    api.call("decide", token, JSONObject().put("yes", false))
}
