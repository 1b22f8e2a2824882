/*
 * Implements a no-argument callback that does nothing when invoked.
 */
package com.example.flyhorse.ui.main.small_cargo

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
