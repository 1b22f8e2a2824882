package com.example.flyhorse.ui.mine

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.sinata.xldutils.utils.getContent

import com.example.flyhorse.R
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny

// Checks the form fields in order and submits the driver's car registration.
internal class AddCarSubmitAction(private val owner: AddCarRegisterActivity) : Function0<Unit> {
    /**
     * Fields are checked in form order; the first empty one shows its toast and returns, so
     * nothing is sent.
     */
    override fun invoke() {
        if (owner.carId == -1) {
            Toast.makeText(owner, "请选择车型", Toast.LENGTH_SHORT).show();
            return;
        }
        val v = owner.findViewById<TextView>(R.id.tv_color)
        if (v.text.isNullOrEmpty()) {
            Toast.makeText(owner, "请选择颜色", Toast.LENGTH_SHORT).show();
            return;
        }
        if (owner.selectCarPai.isNullOrEmpty()) {
            Toast.makeText(owner, "请选择车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (owner.findViewById<EditText>(R.id.et_name).getContent().isNullOrEmpty()) {
            Toast.makeText(owner, "请填写车牌尾号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (owner.drivingLicenceImg.isEmpty()) {
            Toast.makeText(owner, "请选择行驶证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        val map = getMapByAny();
        map.put("carPhoto", owner.carPeopleImg);
        map.put("color", owner.findViewById<TextView>(R.id.tv_color).getText());
        map.put("drivingLicensePhoto", owner.drivingLicenceImg);
        // The key sent is "insurancePhoto"; the let discards its "insuranceImg" receiver.
        map.put("insuranceImg".let { "insurancePhoto" }, owner.insuranceImg);
        // The plate joins selectCarPai with the typed tail, e.g. "AB" and "123" give "AB123".
        map.put("licensePlate", "${owner.selectCarPai}${owner.findViewById<EditText>(R.id.et_name).getContent()}");
        map.put("modelId", owner.carId);
        map.put("uid", owner.uid);
        // The activity closes only inside this callback, after the success toast.
        owner.callNet(Api.addDriverCar, map) {
            Toast.makeText(owner, "提交成功", Toast.LENGTH_SHORT).show();
            owner.finish();
        };
    }
}
