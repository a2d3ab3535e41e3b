/*
 * Sends one named action to a server as an HTTP request, with an optional bearer token and JSON
 * body, and returns the parsed JSON reply or throws with the server's error text.
 */
package com.weltatec.dating

import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class Api(private val baseUrl: String) {
  private val client = OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build()
  private val json = "application/json; charset=utf-8".toMediaType()

  /**
   * Blocking call; on the main thread it runs on a separate thread and waits for it.
   * Authorization header carries the bearer token; body is JSON for POST.
   */
  fun call(action: String, token: String?, body: JSONObject = JSONObject(), get: Boolean = false, query: String = ""): JSONObject {
    // The recursive call runs off the main thread, so it takes the direct path below, while join
    // blocks the caller until that call returns.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      var result: JSONObject? = null
      var err: Exception? = null
      val t = Thread {
        try { result = call(action, token, body, get, query) } catch (e: Exception) { err = e }
      }
      t.start(); t.join()
      err?.let { throw it }
      return result ?: throw IllegalStateException("No response from server")
    }

    // Any query already on the base URL is dropped, so with action "login" and query "&id=5" the
    // URL ends in ?action=login&id=5, which means query must start with &.
    val base = baseUrl.trim().substringBefore("?")
    if (!base.startsWith("http")) throw IllegalStateException("Server URL must start with https://")
    val url = base.trimEnd('/') + "?action=$action$query"

    val req = Request.Builder().url(url)
    if (!token.isNullOrBlank()) req.header("Authorization", "Bearer $token")
    if (!get) req.post(body.toString().toRequestBody(json))

    client.newCall(req.build()).execute().use { resp ->
      val text = resp.body.string()
      val data = if (text.isBlank()) JSONObject() else JSONObject(text)
      // A non-2xx reply throws with the reply's error field, or with the status code if that field
      // is absent.
      if (!resp.isSuccessful) throw IllegalStateException(data.optString("error", "Server error ${resp.code}"))
      return data
    }
  }
}
