/*
 * Lets callers pass callStatue a completion when nothing should follow.
 */
package com.example.flyhorse.ui.to_city

/**
 * Completion for callStatue once the passenger is aboard; does nothing.
 */
internal object NoopAboardStatueCallback : () -> Unit {
    override fun invoke() {}
}
