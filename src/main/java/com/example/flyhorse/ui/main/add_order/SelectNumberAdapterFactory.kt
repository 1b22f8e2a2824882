/*
 * Creates a fresh SelectNumberAdapter on every invocation, usable wherever a no-argument
 * adapter-producing function is expected.
 */
package com.example.flyhorse.ui.main.add_order

import com.example.flyhorse.ui.adapter.SelectNumberAdapter

internal object SelectNumberAdapterFactory : () -> SelectNumberAdapter {
  override fun invoke(): SelectNumberAdapter = SelectNumberAdapter()
}
