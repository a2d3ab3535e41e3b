/*
 * Asks for camera permission at start if it has not been granted, then shows the Compose App
 * screen with the app's private preferences.
 */
package com.weltatec.dating

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {

  // Camera permission request; the result is ignored.
  private val cam: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      cam.launch(Manifest.permission.CAMERA)
    }
    // The permission prompt is launched without waiting for an answer, so the content is set at
    // once whatever the user chooses.
    setContent { App(getSharedPreferences("weltatec", MODE_PRIVATE)) }
  }
}
