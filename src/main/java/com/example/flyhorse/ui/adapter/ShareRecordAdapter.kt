/*
 * Lists invitation records; each row shows the record's insert time and a message built from the
 * last four characters of the invited phone number.
 */
package com.example.flyhorse.ui.adapter

import android.view.View
import android.widget.TextView

import com.example.flyhorse.R
import com.example.flyhorse.base.BaseRvAdapter
import com.example.flyhorse.base.BaseViewHolder
import com.example.flyhorse.bean.ShareRecordBeanData

class ShareRecordAdapter : BaseRvAdapter<ShareRecordBeanData>() {
    override fun onBindItem(
        holder: BaseViewHolder?,
        view: View?,
        item: ShareRecordBeanData?
    ) {
        holder?.itemView?.findViewById<TextView>(R.id.tv_title_time)?.text = item!!.insertTime
        // substring(length - 4) keeps only the final four characters; for an eleven-character
        // phone it starts at index 7. phone needs at least four characters.
        holder?.itemView?.findViewById<TextView>(R.id.tv_content)?.text =
            "成功邀请手机尾号为${item!!.phone.substring(item.phone.length - 4)}用户"

    }

    override fun getDataItemCount(): Int {
        return super.getDataItemCount()
    }

    override fun getLayoutResId(viewType: Int): Int {
        return R.layout.item_share_record
    }
}
