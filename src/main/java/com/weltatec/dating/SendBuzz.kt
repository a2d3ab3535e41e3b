package com.weltatec.dating

import org.json.JSONObject

/**
 * Sends a buzz and ignores any failure, so the caller never learns whether it worked.
 */
fun sendBuzz(api: Api, token: String) {
    runCatching { api.call("buzz", token, JSONObject()) }
}
