/*
 * Builds the Compose UI of a dating app and switches between login, profile, live and home
 * screens. The current screen is a string state. App creates three states, `token`, `screen` and
 * `error`, and hands them to each screen. Screens change them through setScreen, setError and
 * writeToken, and App then recomposes to show the new screen or error text. The token starts from
 * the "token" entry in SharedPreferences. Live polls the "round" call every two seconds and draws
 * the partner, question, messages, video and match result from the JSON that comes back. Network
 * work runs in coroutines launched from button clicks.
 */
package com.weltatec.dating

import android.content.SharedPreferences
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.time.LocalDate
import java.time.Period
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * These four helpers only write or read a state's value. Screens use them to change the shared
 * screen name, error text and token.
 */
fun setScreen(state: MutableState<String>, value: String) { state.value = value }
fun setError(state: MutableState<String>, value: String) { state.value = value }
fun writeToken(state: MutableState<String>, value: String) { state.value = value }
fun readToken(state: MutableState<String>) = state.value

/**
 * The base URL comes from the system property "weltatec.api" when it is set, and otherwise from a
 * fixed default. The tests set this property to a local stub. Each call builds a new Api, so a
 * changed property takes effect on the next call.
 */
fun appApi() = Api(System.getProperty("weltatec.api") ?: "https://10.datingapp.example/server/api/index.php")

// Whole years from a YYYY-MM-DD date to today; a bad date throws.
fun ageFrom(dob: String) = Period.between(LocalDate.parse(dob), LocalDate.now()).years

@Composable
fun App(prefs: SharedPreferences) {
    // The token is read from prefs once, on first composition. A missing entry (null) becomes an
    // empty string, which means signed out.
    val token = remember { mutableStateOf(prefs.getString("token", null).orEmpty()) }
    // This sets only the starting screen: an empty token opens "login" and any other token opens
    // "home". Later changes come through setScreen.
    val screen = remember { mutableStateOf(if (readToken(token).isEmpty()) "login" else "home") }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    MaterialTheme(lightColorScheme(primary = colorResource(R.color.plum))) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                // An empty string means no error. Any other text shows above every screen in the
                // theme's error colour.
                if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
                // Any screen name other than the three listed, including "home", falls to the home
                // contents.
                when (screen.value) {
                    "login" -> Login(prefs, token, screen, error)
                    "profile" -> Profile(token, screen, error)
                    "live" -> Live(token, screen, error)
                    else -> {
                        Image(painterResource(R.drawable.logo_mark), null)
                        Button({ scope.launch { goLive(token, screen, error) } }) { Text("Go live") }
                        Button({ setScreen(screen, "profile") }) { Text("Edit profile") }
                    }
                }
            }
        }
    }
}

@Composable
fun Field(label: String, state: MutableState<String>) =
    OutlinedTextField(state.value, { state.value = it }, label = { Text(label) })

@Composable
fun Toggle(label: String, state: MutableState<Boolean>) = Row {
    Text(label)
    Switch(state.value, { state.value = it })
}

@Composable
fun Radius(radius: MutableFloatState) {
    Text("Radius: ${radius.floatValue.roundToInt()} miles")
    // The slider runs from 1 to 100. The label rounds the float, so 24.6 shows as "Radius: 25
    // miles".
    Slider(radius.floatValue, { radius.floatValue = it }, valueRange = 1f..100f)
}

// Sign-up fields, one list a step (steps 1..4).
val signUpSteps = listOf(
    listOf("Name", "Email", "Password", "Date of birth (YYYY-MM-DD)"),
    listOf("Country code", "Phone", "Gender", "Orientation", "Interested in"),
    listOf("Bio", "Looking for", "Drink", "Smoke", "Exercise", "Pets"),
    listOf("Communication", "Love style", "Star sign"),
)

/**
 * Shows a welcome page while `showWelcome` is true. Step 0 is the log-in form. Steps 1 to 4 show
 * the fields of signUpSteps[step - 1], plus that step's toggles or slider.
 */
@Composable
fun Login(prefs: SharedPreferences, token: MutableState<String>, screen: MutableState<String>, error: MutableState<String>) {
    val showWelcome = remember { mutableStateOf(true) }
    val step = remember { mutableIntStateOf(0) }
    // There is one state per sign-up label, keyed by the label text. The log-in form reuses the
    // "Email" and "Password" states from step 1, so text typed in one form appears in the other.
    // Labels must stay unique across steps.
    val f = remember { signUpSteps.flatten().associateWith { mutableStateOf("") } }
    // Flag indexes: 0 is "Show gender", 1 is "Show orientation", 2 is "Marketing".
    val flags = remember { List(3) { mutableStateOf(false) } }
    val radius = remember { mutableFloatStateOf(25f) }
    val scope = rememberCoroutineScope()
    if (showWelcome.value) {
        Image(painterResource(R.drawable.ic_logo), null)
        Button(WelcomeDoneAction(showWelcome, step)) { Text("Get started") }
        Button(HideWelcomeAction(showWelcome)) { Text("I have an account") }
    } else if (step.intValue == 0) {
        Image(painterResource(R.drawable.app_icon), null)
        Field("Email", f.getValue("Email"))
        Field("Password", f.getValue("Password"))
        Button({
            // The call runs in the composable's coroutine scope, so the click returns at once.
            // authenticate gets the states, so it can set the error, token and screen itself.
            scope.launch { authenticate(f.getValue("Email").value, f.getValue("Password").value, false, "", 0, prefs, error, token, screen) }
        }) { Text("Log in") }
        Button({ step.intValue = 1 }) { Text("Create account") }
    } else {
        // Step 2, for example, shows signUpSteps[1] (country code through "Interested in") and
        // then the two visibility toggles.
        signUpSteps[step.intValue - 1].forEach { Field(it, f.getValue(it)) }
        when (step.intValue) {
            2 -> { Toggle("Show gender", flags[0]); Toggle("Show orientation", flags[1]) }
            3 -> Radius(radius)
            4 -> Toggle("Marketing", flags[2])
        }
        Row {
            // Back from step 1 lands on step 0, the log-in form.
            Button({ step.intValue -= 1 }) { Text("Back") }
            // At step 4, "Create account" replaces Next, so Next never moves the step past 4.
            if (step.intValue < 4) Button({ step.intValue += 1 }) { Text("Next") }
            else Button({
                // The first callback takes a token string. It clears the error, stores the token
                // in state and prefs, and goes home. The second callback shows its string as the
                // error. The field states themselves are passed, not their values.
                registerAndSave({
                    setError(error, "")
                    writeToken(token, it)
                    prefs.edit().putString("token", it).apply()
                    setScreen(screen, "home")
                }, { setError(error, it) }, f.getValue("Date of birth (YYYY-MM-DD)"), f.getValue("Name"), f.getValue("Email"),
                    f.getValue("Password"), f.getValue("Bio"), f.getValue("Looking for"), f.getValue("Drink"), f.getValue("Smoke"),
                    f.getValue("Exercise"), f.getValue("Pets"), radius, f.getValue("Country code"), f.getValue("Phone"),
                    f.getValue("Gender"), flags[0], f.getValue("Orientation"), flags[1], f.getValue("Interested in"),
                    f.getValue("Communication"), f.getValue("Love style"), f.getValue("Star sign"), flags[2])
            }) { Text("Create account") }
        }
    }
}

@Composable
fun Profile(token: MutableState<String>, screen: MutableState<String>, error: MutableState<String>) {
    // The four fields and the radius start empty or at 25 each time the profile screen is entered.
    val f = remember { listOf("Name", "Age", "Bio", "Interests").associateWith { mutableStateOf("") } }
    val radius = remember { mutableFloatStateOf(25f) }
    val scope = rememberCoroutineScope()
    f.forEach { (label, state) -> Field(label, state) }
    Radius(radius)
    Button({
        scope.launch {
            // Age falls back to 0 when the text is not a whole number, for example "" or "3O". A
            // radius of 24.6 is sent as 25.
            saveProfile(f.getValue("Name").value, f.getValue("Age").value.toIntOrNull() ?: 0, f.getValue("Bio").value,
                f.getValue("Interests").value, radius.floatValue.roundToInt(), token, screen, error)
        }
    }) { Text("Save") }
}

@Composable
fun Live(token: MutableState<String>, screen: MutableState<String>, error: MutableState<String>) {
    // One Api is kept for as long as this screen stays composed.
    val api = remember { appApi() }
    // The polling loop below captures this token value when it starts. Because
    // LaunchedEffect(Unit) never restarts, later token changes do not reach the loop.
    val t = readToken(token)
    val round = remember { mutableStateOf(JSONObject()) }
    val msg = remember { mutableStateOf("") }
    val draft = remember { mutableStateOf("") }
    val dx = remember { mutableFloatStateOf(0f) }
    val dy = remember { mutableFloatStateOf(0f) }
    val scope = rememberCoroutineScope()
    val onError: (String) -> Unit = { setError(error, it) }
    val onHome = { setScreen(screen, "home") }
    // The loop runs until Live leaves composition, which cancels the coroutine. A failed call is
    // ignored and the last round stays on screen. Each pass waits 2000 ms after the call finishes.
    LaunchedEffect(Unit) {
        while (true) {
            runCatching { api.call("round", t, get = true) }.onSuccess { round.value = it }
            delay(2000)
        }
    }
    // Before the first reply, `round` is an empty JSONObject. optString then gives "" and optInt
    // gives 0, so the screen shows blank text.
    val r = round.value
    // The match result and the OK button appear only when the reply has a "match" key; its value
    // picks which message shows.
    if (r.has("match")) {
        Text(if (r.getBoolean("match")) "It's a match!" else "No match")
        Button({ scope.launch { ackLive(onHome, api, t) } }) { Text("OK") }
    }
    Text(r.optString("partner"))
    Text(r.optString("question"))
    // "messages" is read as an array of strings, and each one is drawn as it comes, in order.
    r.optJSONArray("messages")?.let { m -> for (i in 0 until m.length()) Text(m.getString(i)) }
    val video = r.optString("video")
    // key(video) ties the player to the URL. When the URL changes, the old block leaves
    // composition, so its DisposableEffect disposes that player and a new one is built. An empty
    // URL shows no player.
    if (video.isNotEmpty()) key(video) {
        val ctx = LocalContext.current
        val player = remember {
            ExoPlayer.Builder(ctx).build().apply { setMediaItem(MediaItem.fromUri(video)); prepare(); playWhenReady = true }
        }
        // The disposal result comes from PlayerDisposable. It runs when the URL changes or when
        // Live leaves composition.
        DisposableEffect(player) { PlayerDisposable(player) }
        AndroidView({ PlayerView(it).apply { this.player = player; setErrorMessageProvider(PlaybackErrorMessage) } },
            Modifier.height(160.dp))
    }
    // The preview is drawn at (dx, dy) pixels, rounded, and DragListener receives both states. The
    // "camera" test tag lets tests find and drag it.
    AndroidView({ createCameraPreview(it) }, Modifier.offset { IntOffset(dx.floatValue.roundToInt(), dy.floatValue.roundToInt()) }
        .size(96.dp).testTag("camera").pointerInput(Unit) { detectDragGestures(onDrag = DragListener(dx, dy)) })
    Field("Message", msg)
    // The round id comes from the latest poll and is 0 if there is none yet.
    Button({ scope.launch { sendMessage(api, t, r.optInt("round_id"), msg.value, onError) } }) { Text("Send") }
    Field("Your answer", draft)
    Button({ sendAnswer(api, t, onError, draft) }) { Text("Answer") }
    Row {
        Button({ sendBuzz(api, t) }) { Text("Buzz") }
        // A failure here shows its message in the error banner, or its toString() when the message
        // is null.
        Button({ scope.launch { runCatching { sendYesDecision(api, t) }.onFailure { onError(it.message ?: it.toString()) } } }) { Text("Yes") }
        Button({ runCatching { sendNoDecision(api, t) }.onFailure { onError(it.message ?: it.toString()) } }) { Text("No") }
    }
    // Leaving goes through leaveLive, which receives onHome for returning to the home screen.
    Button({ scope.launch { leaveLive(onHome, api, t) } }) { Text("Leave") }
}
