/*
 * Runs when the number dialog is confirmed: advances the order one state, then refreshes the list,
 * reports the new state and updates the map and top-order UI.
 */
package com.example.flyhorse.ui.to_city

import com.example.flyhorse.bean.OrderCityBean

internal class NumDialogConfirmListener(
    private val item: OrderCityBean.CityDataBean,
    private val clickHandler: OrderActionClick
) : (String) -> Unit {
    override fun invoke(num: String) {
        // The entered num is unused; only orderState changes, so 4 becomes 5 when reached from
        // OrderActionClick.
        item.orderState += 1
        clickHandler.tripActivity.tripItemAdapter.notifyDataSetChanged()
        clickHandler.tripActivity.callStatue(item.orderState, NoopAboardStatueCallback)
        clickHandler.tripActivity.showStatueMapUI(item)
        clickHandler.tripActivity.changeTopOrder()

    }
}
