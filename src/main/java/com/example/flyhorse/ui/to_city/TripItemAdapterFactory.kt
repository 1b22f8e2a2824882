/*
 * Singleton factory that produces a fresh TripItemAdapter each time it is invoked.
 */
package com.example.flyhorse.ui.to_city

import com.example.flyhorse.ui.adapter.TripItemAdapter

internal object TripItemAdapterFactory : () -> TripItemAdapter {
    override fun invoke(): TripItemAdapter {
    return TripItemAdapter()
    }

}
