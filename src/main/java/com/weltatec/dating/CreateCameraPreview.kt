package com.weltatec.dating

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

// Binds the front camera preview to the activity's lifecycle and returns the PreviewView.
// Only a Preview use case is bound; nothing is recorded.
fun createCameraPreview(ctx: Context): PreviewView {
    val view = PreviewView(ctx)
    // Without a ComponentActivity there is no lifecycle to bind to, so an empty view is returned.
    val owner = ctx as? ComponentActivity ?: return view
    val providerFuture = ProcessCameraProvider.getInstance(ctx)
    providerFuture.addListener({
        try {
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
            // Unbinds earlier use cases first so only this preview holds the camera.
            provider.unbindAll()
            provider.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, preview)
        } catch (e: Exception) {
            // Camera unavailable: keep the empty preview view.
        }
    }, ContextCompat.getMainExecutor(ctx))
    // Returned at once; the preview appears later, when the provider listener runs on the main
    // thread.
    return view
}
