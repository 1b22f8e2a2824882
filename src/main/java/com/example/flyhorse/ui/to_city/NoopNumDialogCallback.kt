/*
 * Singleton zero-argument callback whose invoke does nothing, for callers that require one.
 */
package com.example.flyhorse.ui.to_city

internal object NoopNumDialogCallback : () -> Unit {
    override fun invoke() {}
}
