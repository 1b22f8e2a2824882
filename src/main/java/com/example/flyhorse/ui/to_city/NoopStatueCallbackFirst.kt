package com.example.flyhorse.ui.to_city

/**
 * Completion for callStatue that does nothing; a single shared instance.
 */
internal object NoopStatueCallbackFirst : () -> Unit {
    override fun invoke() {}
}
