/*
 * Builds a form POST to the OCR base plus method and sends it through send with no loading dialog.
 * On failure onError gets code -1, an empty msg and the raw body, or an empty string when the
 * network failed.
 */
package com.example.flyhorse.netUtls

/** The ID-card OCR service; its base URL is the setting "flyhorse.face" (default: the API base URL). */
object FaceHttpManager {
    fun getInstance() = this

    fun post(method: String, params: HashMap<String, Any?>, observer: FaceObserver) {
        val base = System.getProperty("flyhorse.face") ?: baseUrl()
        send(observer.context, false, formRequest(base + method, params), { observer.success(it) }) {
            observer.onError(-1, "", it)
        }
    }
}
