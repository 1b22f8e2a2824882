/*
 * Wraps TextToSpeech; each text is queued behind earlier ones and is used as its own utterance id.
 */
package com.example.flyhorse.base

import android.content.Context
import android.speech.tts.TextToSpeech

/** Speaks order notices; texts queue up behind each other. */
class TTsManager(context: Context) {
    private val tts = TextToSpeech(context) {}

    fun setVideoText(text: String) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text)
    }
}
