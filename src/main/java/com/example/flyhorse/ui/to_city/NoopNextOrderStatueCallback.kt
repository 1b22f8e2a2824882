/*
 * Lets callers pass callStatue a completion when nothing should follow.
 */
package com.example.flyhorse.ui.to_city

/**
 * Completion for callStatue before moving to the next order; does nothing.
 */
internal object NoopNextOrderStatueCallback : () -> Unit {
    override fun invoke() {}
}
