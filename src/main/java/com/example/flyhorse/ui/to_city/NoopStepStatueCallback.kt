/*
 * Lets callers pass callStatue a completion when nothing should follow.
 */
package com.example.flyhorse.ui.to_city

/**
 * Completion for callStatue from the 2 and 3 step; does nothing.
 */
internal object NoopStepStatueCallback : () -> Unit {
    override fun invoke() {}
}
