package com.weltatec.dating

import android.util.Pair
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.PlaybackException

/** Suppresses playback error messages by always returning an empty one. */
object PlaybackErrorMessage : ErrorMessageProvider<PlaybackException> {
    /**
     * Always returns code 0 with an empty string, whatever the exception, so the player view has
     * no error text to show.
     */
    override fun getErrorMessage(throwable: PlaybackException): Pair<Int, String> =
        Pair.create(0, "")
}
