/*
 * Runs Robolectric Compose tests on MainActivity against a local Python stub server, with a fresh
 * server for each test. startStub picks a free port, starts stubs/api_server.py on it and points
 * the app at it through the "weltatec.api" property. It then waits until the port accepts
 * connections. In the tests, Ann acts through the UI while other users such as Bob or Eve act
 * directly through Api calls. read() advances the Compose clock so the live screen's two-second
 * poll picks up what those users did. Failed Api calls throw with the server's message, and
 * several tests check that text.
 */
package com.weltatec.dating

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var stub: Process
    private lateinit var ann: String
    /**
     * This is a getter, so each use calls appApi again and reads the port that startStub set.
     */
    private val api get() = appApi()
    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private val prefs get() = rule.activity.getSharedPreferences("weltatec", 0)

    // A fresh stub server a test, on a free port, with the app pointed at it.
    @Before fun startStub() {
        // The port is taken by binding port 0 and then closing the socket, which frees the number
        // for the stub.
        val port = ServerSocket(0).use { it.localPort }
        stub = ProcessBuilder("python3", "stubs/api_server.py", "$port").inheritIO().start()
        System.setProperty("weltatec.api", "http://127.0.0.1:$port/server/api/index.php")
        // The inline `return` leaves startStub at the first successful connect. After 100
        // failures, about 5 seconds, the test goes on anyway.
        repeat(100) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return else Thread.sleep(50) }
    }

    /**
     * Destroying the stub means the next test starts with a server that has no users or rounds.
     */
    @After fun stopStub() = stub.destroy()

    private fun user(name: String, email: String = "$name@x.test") = api.call("register", null,
        JSONObject().put("name", name).put("email", email).put("password", "pw").put("age", 30)).getString("token")
    private fun post(action: String, token: String, body: JSONObject = JSONObject()) = api.call(action, token, body)
    private fun round(token: String) = api.call("round", token, get = true)
    /**
     * Scrolling first is needed because the screen sits in a scrolling Column and buttons can lie
     * below the visible area.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    /**
     * Waits up to 5 s for any node whose text contains the given text.
     */
    private fun shows(text: String) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    // Lets the live screen's next 2 s read of the round come.
    private fun read() = rule.mainClock.advanceTimeBy(2100)

    // Restarts the app with a stored token.
    private fun start(token: String) {
        // commit() writes the token before the activity is recreated, so the new App reads it on
        // start.
        prefs.edit().putString("token", token).commit()
        rule.activityRule.scenario.recreate()
    }

    // Ann goes live from the app; with pair, Bob goes live through the API, and his token is returned.
    private fun live(pair: Boolean = true): String {
        // Ann's token is kept in a field so tests can later read her round through the API.
        ann = user("Ann")
        start(ann)
        click("Go live")
        shows("Leave")
        // Unpaired callers get an empty string.
        if (!pair) return ""
        val bob = user("Bob")
        post("go_live", bob)
        read()
        shows("Bob")
        return bob
    }

    @Test fun startAsksForCameraAndShowsWelcome() {
        // The Robolectric shadow records the last permission request, and it must be exactly the
        // camera.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        rule.onNodeWithText("Get started").assertExists()
    }

    @Test fun signInGoesHomeAndRestartKeepsIt() {
        user("Ann")
        click("I have an account")
        type("Email", "Ann@x.test")
        type("Password", "pw")
        click("Log in")
        shows("Go live")
        // This throws unless the server accepts the saved token.
        round(prefs.getString("token", "")!!)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Go live").assertExists()
    }

    @Test fun wrongPasswordShowsServerErrorAndStays() {
        user("Ann")
        click("I have an account")
        type("Email", "Ann@x.test")
        type("Password", "nope")
        click("Log in")
        shows("Wrong email or password")
        rule.onNodeWithText("Log in").assertExists()
    }

    @Test fun apiReportsBadUrlErrorBodyAndEmptyErrorBody() {
        fun fails(call: () -> Unit) = runCatching(call).exceptionOrNull()?.message
        // Each call checks a different failure message: a non-https scheme, a server error body,
        // and an empty error body.
        assertEquals("Server URL must start with https://", fails { Api("ftp://x").call("login", null) })
        assertEquals("Not signed in", fails { api.call("round", "bogus", get = true) })
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 sends the 503 with no body, so the message must fall back to "Server
        // error 503".
        empty.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        empty.start()
        assertEquals("Server error 503", fails { Api("http://127.0.0.1:${empty.address.port}/").call("x", null) })
        empty.stop(0)
    }

    @Test fun signUpRejectsBadDateThenCreatesAccount() {
        click("Get started")
        // "1.5.1990" is not in YYYY-MM-DD form. The expected error wording, "could not be parsed",
        // is that of java.time's DateTimeParseException.
        listOf("Name" to "Cy", "Email" to "cy@x.test", "Password" to "pw", "Date of birth (YYYY-MM-DD)" to "1.5.1990")
            .forEach { (label, text) -> type(label, text) }
        // Three Next clicks go from step 1 to step 4. The three Back clicks later return to step
        // 1, where the date field is.
        repeat(3) { click("Next") }
        click("Create account")
        shows("could not be parsed")
        repeat(3) { click("Back") }
        rule.onNodeWithText("Date of birth (YYYY-MM-DD)").performTextReplacement("1990-05-01")
        repeat(3) { click("Next") }
        click("Create account")
        shows("Go live")
        round(prefs.getString("token", "")!!)
        // This throws unless the account exists with that email and password.
        api.call("login", null, JSONObject().put("email", "cy@x.test").put("password", "pw"))
    }

    @Test fun editProfileSavesAndFailureStays() {
        val dee = user("Dee")
        start(dee)
        click("Edit profile")
        type("Name", "Dora")
        click("Save")
        shows("Go live")
        val eve = user("Eve")
        post("go_live", eve)
        // Eve goes live first and then Dee, so they are paired and Eve's round shows Dee's saved
        // name.
        post("go_live", dee)
        assertEquals("Dora", round(eve).getString("partner"))
        // A non-empty token opens home, but the server rejects it, so Save must show the error and
        // stay on the profile screen.
        start("bogus")
        click("Edit profile")
        click("Save")
        shows("Not signed in")
        rule.onNodeWithText("Save").assertExists()
    }

    @Test fun goLiveQueuesUserAndFailureStaysHome() {
        live(pair = false)
        val bob = user("Bob")
        post("go_live", bob)
        assertEquals("Ann", round(bob).getString("partner"))
        start("bogus")
        click("Go live")
        shows("Not signed in")
        rule.onNodeWithText("Go live").assertExists()
    }

    @Test fun pairedRoundShowsPartnerQuestionAndMessages() {
        val bob = live()
        // Bob posts to the current round, and the app must show the message prefixed "Bob: ".
        post("messages", bob, JSONObject().put("round_id", round(bob).getInt("round_id")).put("text", "hi"))
        read()
        shows(round(bob).getString("question"))
        shows("Bob: hi")
    }

    @Test fun partnerVideoPlaysRoundVideoQuietlyAndIsReleased() {
        live()
        fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        val view = find(rule.activity.window.decorView)!!
        val player = view.player as androidx.media3.exoplayer.ExoPlayer
        assertEquals(round(ann).getString("video"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Idles the main looper 100 ms at a time, for up to 10 s, until the player reports an
        // error.
        rule.waitUntil(10000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); player.playerError != null }
        val error = view.findViewById<TextView>(androidx.media3.ui.R.id.exo_error_message)!!
        assertTrue(player.playerError != null && error.visibility == View.VISIBLE && error.text.isEmpty())
        click("Leave")
        shows("Go live")
        // Leaving removes the keyed video block, and its dispose step must have released the
        // player.
        assertTrue(player.isReleased)
    }

    @Test fun selfViewMovesWhenDragged() {
        live(pair = false)
        val before = rule.onNodeWithTag("camera").getBoundsInRoot()
        // Swipes 120 px right and 80 px down from the centre, so the bounds must change.
        rule.onNodeWithTag("camera").performTouchInput { swipe(center, center + Offset(120f, 80f)) }
        assertNotEquals(before, rule.onNodeWithTag("camera").getBoundsInRoot())
    }

    @Test fun messageShowsOnNextReadAndFailureShowsError() {
        live(pair = false)
        type("Message", "hello")
        click("Send")
        // With no partner yet, the server refuses the message.
        shows("Not in a round")
        post("go_live", user("Bob"))
        read()
        // After pairing and a poll, the same draft is sent again and shows on the following read.
        click("Send")
        read()
        shows("Ann: hello")
    }

    @Test fun answerClearsDraftOnlyOnSuccess() {
        live(pair = false)
        type("Your answer", "pizza")
        click("Answer")
        shows("Not in a round")
        // A failed answer leaves the draft in place.
        rule.onNodeWithText("Your answer").assert(hasText("pizza"))
        post("go_live", user("Bob"))
        click("Answer")
        read()
        shows("Ann answered: pizza")
        rule.onNodeWithText("Your answer").assert(!hasText("pizza"))
    }

    @Test fun buzzShowsOnNextRead() {
        live()
        click("Buzz")
        read()
        shows("Ann buzzed")
    }

    @Test fun yesFromBothShowsMatchAndOkGoesHome() {
        val bob = live()
        click("Yes")
        post("decide", bob, JSONObject().put("yes", true))
        read()
        shows("It's a match!")
        click("OK")
        shows("Go live")
        // After OK, Ann's round id reads 0.
        assertEquals(0, round(ann).getInt("round_id"))
    }

    @Test fun noShowsNoMatch() {
        val bob = live()
        click("No")
        post("decide", bob, JSONObject().put("yes", true))
        read()
        shows("No match")
    }

    @Test fun leaveGoesHomeAndEndsPartnersRoundWithoutMatch() {
        val bob = live()
        click("Leave")
        shows("Go live")
        // After Ann leaves, Bob's round reports match false.
        assertFalse(round(bob).getBoolean("match"))
    }
}
