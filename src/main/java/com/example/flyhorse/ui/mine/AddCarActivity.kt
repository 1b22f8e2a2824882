/*
 * Collects a new car's details: model, colour, plate prefix and three photos. The model list is
 * fetched when tv_car_model is tapped and shown in a dialog, while colour and plate prefix come
 * from fixed lists. A photo tap records the pending slot in selectPhone and opens the picker.
 * getPhoneUrl then stores the uploaded url in that slot and shows the image. Submitting hands the
 * activity to AddCarSubmitAction, which reads these fields.
 */
package com.example.flyhorse.ui.mine

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.base.local.BasePhotoActivity
import com.example.flyhorse.bean.AllCarBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.adapter.ServerOnlyAdapter
import com.example.flyhorse.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.activity_add_car.*

/** Add-car form (from ChangeCarActivity); AddCarSubmitAction reads the members below. */
open class AddCarActivity : BasePhotoActivity() {
    /** Model id, -1 = none chosen. */
    var carId = -1
    // Stays null until a plate prefix is picked.
    var selectCarPai: String? = null
    // Each image field holds its uploaded url and stays empty until that photo is set.
    var drivingLicenceImg = ""
    var carPeopleImg = ""
    var insuranceImg = ""
    /** Which photo the picker fills: 1 licence, 2 car, 3 insurance. */
    var selectPhone = 0

    override fun setContentView() {
        setContentView(R.layout.activity_add_car)
    }

    override fun initView() {
        setTitleText("添加车辆")
    }

    override fun setOnclick() {
        tv_car_model.clickDelay {
            callNet(this, Api.queryCarModel, getMapByAny()) {
                val adapter = ServerOnlyAdapter()
                adapter.data.addAll(gson.fromJson(it, AllCarBean::class.java).data)
                // With no models, no dialog opens and the tap shows nothing.
                if (adapter.data.isEmpty()) return@callNet
                val rv = RecyclerView(this)
                rv.layoutManager = LinearLayoutManager(this)
                rv.adapter = adapter
                AlertDialog.Builder(this).setTitle("选择车型").setView(rv)
                    .setPositiveButton("确定") { _, _ ->
                        val car = adapter.getSelectId()
                        // Only the OK button writes the choice; dismissing the dialog otherwise
                        // leaves carId and the label as they were.
                        carId = car.id
                        tv_car_model.text = car.name
                    }.show()
            }
        }
        val colors = arrayOf("白色", "黑色", "银色", "灰色", "红色", "蓝色")
        tv_color.clickDelay {
            // The colour is kept only in tv_color's text; no field stores it.
            AlertDialog.Builder(this).setItems(colors) { _, i -> tv_color.text = colors[i] }.show()
        }
        val pais = arrayOf("川A", "川B", "渝A")
        tv_car_pai.clickDelay {
            AlertDialog.Builder(this).setItems(pais) { _, i ->
                selectCarPai = pais[i]
                tv_car_pai.text = pais[i]
            }.show()
        }
        iv_licence.setOnClickListener { selectPhone = 1; showSelectPhone() }
        iv_car.setOnClickListener { selectPhone = 2; showSelectPhone() }
        iv_insurance.setOnClickListener { selectPhone = 3; showSelectPhone() }
        // A fresh action per tap reads the fields as they are at that moment.
        tv_submit.clickDelay { AddCarSubmitAction(this)() }
    }

    override fun getPhoneUrl(url: String, type: Int, path: String) {
        super.getPhoneUrl(url, type, path)
        // selectPhone still holds the last tapped slot, so the url lands there; with 0 the url
        // only reaches super.
        when (selectPhone) {
            1 -> { drivingLicenceImg = url; GlideUtil.load(this, url, iv_licence, 1) }
            2 -> { carPeopleImg = url; GlideUtil.load(this, url, iv_car, 1) }
            3 -> { insuranceImg = url; GlideUtil.load(this, url, iv_insurance, 1) }
        }
    }
}
