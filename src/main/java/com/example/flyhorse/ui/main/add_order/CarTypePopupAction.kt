package com.example.flyhorse.ui.main.add_order

import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.utils.EasePopup.EasyPopup
import kotlinx.android.synthetic.main.pop_select_type_to.view.*
import kotlin.jvm.internal.Ref

class CarTypePopupAction(val activity: AddCityOrderActivity):()->Unit{
    // Each call builds a new popup and new handlers that all hold this same popup instance.
    override fun invoke() {
        val pop = DialogUtil.getPopupwindow(activity, R.layout.pop_select_type_to)
        val ref = Ref.ObjectRef<EasyPopup>().apply { element = pop }
        pop.contentView.view_top_zc.clickDelay(SetOnclick2Dismiss(ref))
        pop.contentView.tv_pc.clickDelay(SetOnclick2SelectCar(this, ref))
        pop.contentView.tv_zc.clickDelay(CarTypePopupZcClick(this, pop))
        pop.showDown(activity.window.decorView)
    }

}
