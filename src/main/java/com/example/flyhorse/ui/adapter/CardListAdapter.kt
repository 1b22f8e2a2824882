/*
 * Lists bank cards with their name and number, and lets the user delete a card through the server
 * or open password verification to change it.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.CardListBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.card.VerifyCardPwdActivity
import kotlinx.android.synthetic.main.item_card_list.view.*
import org.jetbrains.anko.startActivity

class CardListAdapter : BaseRvAdapter<CardListBean.DataBean>() {

override fun onBindItem(holder: BaseViewHolder?, view: View?, item: CardListBean.DataBean?) {
    if (holder != null) {
        holder.itemView.tv_card_name.text = item!!.bank
        holder.itemView.tv_card_num.text = item.code
        // The card's id goes to Api.delBankCard; in the callNet callback the item is removed from
        // data and the whole list is redrawn, so the row disappears after the server replies.
        holder.itemView.btn_delete.clickDelay {
            val map = getMapByAny()
            map.put("id", item.id)
            callNet(context, Api.delBankCard, map) {
                data.remove(item)
                notifyDataSetChanged()
                toast("删除成功")
            }
        }
        holder.itemView.btn_change.clickDelay {
            // Anko passes the bean as the "data" extra, so the bean must be Serializable or
            // Parcelable.
            context.startActivity<VerifyCardPwdActivity>("data" to item)
        }
    }
}

override fun getLayoutResId(viewType: Int): Int {
    return R.layout.item_card_list
}
}
