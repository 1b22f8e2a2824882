/*
 * Lets the user add a bank card, or edit one when the launching intent carries an existing card
 * under "data". In edit mode, initView passes that card to setInfo, which fills the text fields,
 * hides the bank picker and stores the card's id and bank in the fields id and cardName. In add
 * mode, cardName is set only by picking a bank in the popup opened from the picker view. On
 * submit, the fields are checked in a fixed order, then one map is sent to either the save or the
 * update endpoint, chosen by whether data is null.
 */
package com.example.flyhorse.ui.card

import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.getContent

import com.example.flyhorse.R
import com.example.flyhorse.base.MyBaseActivity
import com.example.flyhorse.bean.CardListBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.utils.PhoneCheckUtil

import java.io.Serializable

class AddCardActivity : MyBaseActivity() {
    /**
     * Evaluated once on first access; null means add mode. A non-null extra must be a
     * CardListBean.DataBean, or the cast in initView throws.
     */
    val data: Serializable? by lazy { intent.getSerializableExtra("data") }
    override fun setContentView() {
        setContentView(R.layout.activity_add_card)

    }

    override fun initView() {
        setTitleText("添加银行卡")
        // The add title is set first and then replaced here, so only edit mode shows the second
        // title.
        if (data != null) {
            setTitleText("修改银行卡")
            setInfo(data as CardListBean.DataBean)

        }
    }

    private fun setInfo(dataBean: CardListBean.DataBean) {
        // The picker is hidden in edit mode, so the bank stays the one copied into cardName below
        // unless the card is re-added.
        findViewById<TextView>(R.id.tv_card_site).gone()
        findViewById<EditText>(R.id.et_card_name).setText(dataBean.name)
        findViewById<EditText>(R.id.et_card_num).setText(dataBean.code)
        findViewById<EditText>(R.id.et_card_bank_name).setText(dataBean.bankName)
        findViewById<TextView>(R.id.tv_add_card).setText("修改")
        // Stored as text because it goes straight into the request map on update.
        id = dataBean.id.toString()
        cardName = dataBean.bank

    }

    /**
     * Read only when data is non-null, so in add mode it stays empty and is never sent.
     */
    var id: String = ""
    override fun setOnclick() {
        // Bank picker popup: each entry copies its label into the card site view and cardName
        findViewById<TextView>(R.id.tv_card_site).clickDelay {
            val pop = DialogUtil.getPopupwindow(this@AddCardActivity, R.layout.pop_card_list)
            // Tapping the container closes the popup without touching cardName or the picker
            // label.
            pop.contentView.findViewById<RelativeLayout>(R.id.rl_container).clickDelay {
                pop.dismiss()
            }
            pop.contentView.findViewById<TextView>(R.id.tv_car_info).clickDelay {
                findViewById<TextView>(R.id.tv_card_site).setText(pop.contentView.findViewById<TextView>(R.id.tv_car_info).text.toString())
                cardName=pop.contentView.findViewById<TextView>(R.id.tv_car_info).text.toString()
                pop.dismiss()
            }

            pop.contentView.findViewById<TextView>(R.id.tv_car_info_ny).clickDelay {
                findViewById<TextView>(R.id.tv_card_site).setText(pop.contentView.findViewById<TextView>(R.id.tv_car_info_ny).text.toString())
                cardName=pop.contentView.findViewById<TextView>(R.id.tv_car_info_ny).text.toString()
                pop.dismiss()
            }

            pop.contentView.findViewById<TextView>(R.id.tv_car_info_zg).clickDelay {
                findViewById<TextView>(R.id.tv_card_site).setText(pop.contentView.findViewById<TextView>(R.id.tv_car_info_zg).text.toString())
                cardName=pop.contentView.findViewById<TextView>(R.id.tv_car_info_zg).text.toString()
                pop.dismiss()
            }

            pop.contentView.findViewById<TextView>(R.id.tv_car_info_js).clickDelay {
                findViewById<TextView>(R.id.tv_card_site).setText(pop.contentView.findViewById<TextView>(R.id.tv_car_info_js).text.toString())
                cardName=pop.contentView.findViewById<TextView>(R.id.tv_car_info_js).text.toString()
                pop.dismiss()
            }

            pop.contentView.findViewById<TextView>(R.id.tv_car_info_yz).clickDelay {
                findViewById<TextView>(R.id.tv_card_site).setText(pop.contentView.findViewById<TextView>(R.id.tv_car_info_yz).text.toString())
                cardName=pop.contentView.findViewById<TextView>(R.id.tv_car_info_yz).text.toString()
                pop.dismiss()
            }

            pop.contentView.findViewById<TextView>(R.id.tv_car_info_quit).clickDelay {
                findViewById<TextView>(R.id.tv_card_site).setText(pop.contentView.findViewById<TextView>(R.id.tv_car_info_quit).text.toString())
                cardName=pop.contentView.findViewById<TextView>(R.id.tv_car_info_quit).text.toString()
                pop.dismiss()
            }
            pop.showDown(window.decorView)
        }
        findViewById<TextView>(R.id.tv_add_card).clickDelay {

            // Checks run top to bottom and stop at the first failure, so an empty name with a bad
            // card number shows only the name message.
            if (findViewById<EditText>(R.id.et_card_name).getContent().isEmpty()) {
                Toast.makeText(this@AddCardActivity, "请输入姓名", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }else if (findViewById<EditText>(R.id.et_card_num).getContent().isEmpty()) {
                Toast.makeText(this@AddCardActivity, "请输入银行卡号码", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }  else if (!PhoneCheckUtil.checkBankCard(findViewById<EditText>(R.id.et_card_num).getContent().trim())) {
                Toast.makeText(this@AddCardActivity, "银行卡号码错误", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }else if (cardName.isEmpty()) {
                Toast.makeText(this@AddCardActivity, "请选择银行卡", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }else if (findViewById<EditText>(R.id.et_card_bank_name).getContent().isEmpty()) {
                Toast.makeText(this@AddCardActivity, "请填写开户行名称", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }else{

                val map = getMapByAny()
                map["bank"] = cardName
                map["code"] = findViewById<EditText>(R.id.et_card_num).getContent()
                map["name"] = findViewById<EditText>(R.id.et_card_name).getContent()
                map["bankName"] = findViewById<EditText>(R.id.et_card_bank_name).getContent()
                // For example, when opened with a card, url becomes the update endpoint and the
                // map gains "id"; otherwise no id key is sent.
                var url = Api.saveBankCard
                if (data != null) {
                    map["id"] =id
                   url= Api.updateBankCard

                }
                // The success block closes this screen before showing its toast, so the toast
                // appears over the previous screen.
                callNet(this@AddCardActivity, url, map) {

                    onBackPressed()
                    Toast.makeText(this@AddCardActivity, "成功", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }
    /**
     * Shared between setInfo, the popup handlers and the submit check, and the value sent as
     * "bank".
     */
    var cardName:String =""

}
