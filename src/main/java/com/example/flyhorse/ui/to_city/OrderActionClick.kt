/*
 * Advances the trip activity's current order on each click, branching on
 * currentOrderBean.orderState. States 2 and 3 step forward directly, while state 4 first shows a
 * number dialog whose confirm listener does the step. States 5 and 6 finish the order only when
 * haveGoing returns false, then either end the whole trip or move on to the next order.
 */
package com.example.flyhorse.ui.to_city

import android.widget.Toast

internal class OrderActionClick(val tripActivity: TripCityActivity):()->Unit{
    override fun invoke() {
        val currentOrderBean = tripActivity.currentOrderBean
        when (currentOrderBean.orderState) {
            2, 3 , 4 -> {
                if (currentOrderBean.orderState == 4) {
                    tripActivity.showNumDialog(
                        NumDialogConfirmListener(
                            currentOrderBean,
                        this
                        )
                    )
                } else {
                    // State 2 becomes 3 and state 3 becomes 4; state 4 never reaches this branch
                    // and waits for the dialog confirm instead.
                    currentOrderBean.orderState += 1
                    tripActivity.tripItemAdapter.notifyDataSetChanged()
                    tripActivity.callStatue(currentOrderBean.orderState,NoopStepStatueCallback)
                    tripActivity.showStatueMapUI(currentOrderBean)

                }
            }
            5,6 -> {
                if (tripActivity.haveGoing()) {
                    Toast.makeText(tripActivity, "还有未上车的乘客", Toast.LENGTH_SHORT).show()
                } else {
                    tripActivity.tripItemAdapter.data[tripActivity.currentPositionOrder].orderState = 6
                    tripActivity.tripItemAdapter.notifyDataSetChanged()
                    // The state is reported only for orderType "3"; for other types the click
                    // stops after the list refresh.
                    if (tripActivity.orderType == "3") {
                            if (tripActivity.isOver) {
                                tripActivity.callStatue(currentOrderBean.orderState,AllOverAction(this))
                            } else {
                                tripActivity.callStatue(currentOrderBean.orderState,NoopNextOrderStatueCallback)
                                // The index advances only after the status call, and
                                // changeCurrentOrder then switches the screen to that new
                                // position.
                                tripActivity.currentPositionOrder += 1
                                tripActivity.changeCurrentOrder(tripActivity.currentPositionOrder)

                        }
                    }
                }
            }
            else -> {
            }
        }


    }

}
