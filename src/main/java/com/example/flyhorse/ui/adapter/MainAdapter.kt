/*
 * Binds OrderListBean.DataBean rows into item_main_list and routes taps by order type and state.
 * Each bind first resets the drawables, the fee label and later the status colour, then fills the
 * shared text and shows or hides the people and remark rows per type. A tap picks a screen from
 * type and state and passes the id and type as the string extras "orderId" and "orderType". Some
 * states show a toast instead, and unlisted ones do nothing.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.doubleTwo
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.setDrawableLeft
import cn.sinata.xldutils.utils.textColor
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.OrderListBean
import com.example.flyhorse.ui.main.FillOutActivity
import com.example.flyhorse.ui.main.OrderOverActivity
import com.example.flyhorse.ui.main.TripActivity
import com.example.flyhorse.ui.main.major.MajorSureMoneyActivity
import com.example.flyhorse.ui.main.small_cargo.SmallCargoActivity
import com.example.flyhorse.ui.main.small_cargo.SmallOverActivity
import com.example.flyhorse.ui.to_city.TripCityActivity
import kotlinx.android.synthetic.main.item_main_list.view.*
import org.jetbrains.anko.startActivity

class MainAdapter : BaseRvAdapter<OrderListBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: OrderListBean.DataBean?) {
        if (holder != null) {
            // Rows are recycled, so the default dot drawables are restored and the fee label is
            // hidden on every bind. Types 4 and 5 swap in other icons and may show the fee, and
            // without this reset a later row could keep them.
            holder.itemView.tv_people_num.setDrawableLeft(R.drawable.bg_point_main_color_black)
            holder.itemView.tv_remark.setDrawableLeft(R.drawable.bg_point_main_color_black)
            holder.itemView.tv_money_cargo.gone()
            // The item is asserted non-null here, so a null item throws.
            holder.itemView.tv_type.text = item!!.name
            holder.itemView.tv_statue.text = item.stateStr()
            holder.itemView.tv_time.text = item.time
            holder.itemView.tv_start.text = item.startAddress
            holder.itemView.tv_end.text = item.endAddress

            when (item.type) {
                1, 2 -> {
                    //拼车 专车
                    holder.itemView.tv_people_num.gone()
                    holder.itemView.tv_remark.gone()
                }
                3 -> {
                    //市内
                    holder.itemView.tv_people_num.visible()
                    holder.itemView.tv_remark.visible()
                    holder.itemView.tv_remark.text = item.remark
                    // The remark row is made visible above and then hidden again when the remark
                    // is null or empty, so an empty remark leaves no blank row.
                    if (item.remark == null || item.remark.isEmpty()) {
                        holder.itemView.tv_remark.gone()
                    } else {
                        holder.itemView.tv_remark.visible()
                    }
                    // For example, peopleNumber 3 gives 乘车人数3人.
                    holder.itemView.tv_people_num.text = "乘车人数" + item.peopleNumber + "人"
                }
                4, 5 -> {
                    //大货车 小货车
                    holder.itemView.tv_people_num.visible()
                    holder.itemView.tv_remark.visible()
                    holder.itemView.tv_people_num.setDrawableLeft(R.mipmap.icon_people_gray)
                    holder.itemView.tv_remark.setDrawableLeft(R.mipmap.icon_item)
                    holder.itemView.tv_people_num.text = item.user
                    holder.itemView.tv_remark.text = item.cargoNumber
                    // The fee label appears only for a positive redMoney; zero or below keeps it
                    // hidden from the reset at the top of the bind.
                    if (item.redMoney > 0) {
                        //加急费用
                        holder.itemView.tv_money_cargo.visible()
                        holder.itemView.tv_money_cargo.text = "${item.redMoney.doubleTwo()}元加急费"
                    }
                }
            }
            // The three type checks are separate ifs, but an item has one type, so at most one
            // block runs.
            holder.itemView.clickDelay {
                if (item.type == 4 || item.type == 5) {
                    when (item.state) {
                        // For cargo orders, states 6 and 10 open SmallOverActivity, 11 only
                        // toasts, and any state not listed here does nothing.
                        1, 2, 3, 4, 5, 7, 8, 9, 12 -> {
                            context.startActivity<SmallCargoActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                        }
                        10, 6 -> {
                            context.startActivity<SmallOverActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                        }
                        11 -> toast("订单改派中")
                    }
                }
                if (item.type == 1 || item.type == 2) {
                    when (item.state) {
                        2, 3, 4, 5 -> {
                            context.startActivity<TripActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                        }
                        // State 6 opens a different screen per type, comparing the type's string
                        // form: type 1 goes to MajorSureMoneyActivity and type 2 to
                        // FillOutActivity.
                        6 -> {
                            if (item.type.toString() == "1") {
                                context.startActivity<MajorSureMoneyActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                            }
                            if (item.type.toString() == "2") {
                                context.startActivity<FillOutActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                            }
                        }
                        // States 7, 8, 9, 10 and 12 all open OrderOverActivity; state 1 matches no
                        // branch, so tapping such a row does nothing.
                        7, 12 -> {
                            context.startActivity<OrderOverActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                        }
                        8, 9, 10 -> {
                            context.startActivity<OrderOverActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                        }

                        11 -> toast("正在改派中...")
                    }

                }
                if (item.type == 3) {
                    // For city orders every state below 6 opens TripCityActivity, as do 6, 8 and
                    // 9; 7, 10, 11 and 12 only show a toast.
                    if (item.state < 6) {
                        context.startActivity<TripCityActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                    } else {
                        when (item.state) {
                            6, 8, 9 -> context.startActivity<TripCityActivity>("orderId" to item.id.toString(), "orderType" to item.type.toString())
                            7, 12 -> toast("订单待支付")
                            10 -> toast("订单已取消")
                            11 -> toast("订单改派中")
                        }
                    }
                }

            }
            // The colour is reset to orange before the state 10 check because a recycled view may
            // still carry the gray from an earlier row.
            holder.itemView.tv_statue.textColor(context, R.color.main_item_orange)
            if (item.state == 10) {
                holder.itemView.tv_statue.textColor(context, R.color.gray_93)
            }
        }
    }

    /**
     * Every row uses the same layout whatever the view type.
     */
    override fun getLayoutResId(viewType: Int) = R.layout.item_main_list
}
