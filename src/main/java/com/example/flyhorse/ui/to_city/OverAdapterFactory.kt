/*
 * Singleton factory that returns a new CityOverMoneyAdapter on every call.
 */
package com.example.flyhorse.ui.to_city

import com.example.flyhorse.ui.adapter.CityOverMoneyAdapter

internal object OverAdapterFactory : () -> CityOverMoneyAdapter {
    override fun invoke(): CityOverMoneyAdapter {
        return CityOverMoneyAdapter()
    }

}
