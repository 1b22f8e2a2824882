/*
 * Lets a user fill in and submit driver-verification details: an ID card image, a driving licence
 * image, a further certificate image, name, sex, ID number and licence date. The cached user info
 * fills both the form and the upBean DriverBean, and its authState decides whether the form stays
 * editable. Images picked through the base photo activity come back in getPhoneUrl, which uses
 * selectPhone to route each URL into upBean. An ID card image is also sent for recognition to fill
 * in name, number and sex. Submitting validates the form, posts upBean to Api.updateDriver, then
 * reloads user info into the cache before leaving.
 */
package com.example.flyhorse.ui.mine

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.getString
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.setColor
import cn.sinata.xldutils.utils.textColor
import cn.sinata.xldutils.utils.visible
import com.example.flyhorse.R
import com.example.flyhorse.base.local.BasePhotoActivity
import com.example.flyhorse.bean.DriverBean
import com.example.flyhorse.bean.FaceBean
import com.example.flyhorse.bean.UserBean
import com.example.flyhorse.bean.UserInfoBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.FaceHttpManager
import com.example.flyhorse.netUtls.FaceObserver
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.utils.Cache.CacheKey
import com.example.flyhorse.utils.DateUtil
import com.example.flyhorse.utils.ImageUtils
import com.example.flyhorse.utils.MyUtils
import com.example.flyhorse.utils.PhoneCheckUtil
import com.example.flyhorse.utils.citypickerview.picker.widget.builder.TimePickerBuilder
import com.example.flyhorse.utils.citypickerview.picker.widget.listener.OnTimeSelectListener
import com.example.flyhorse.utils.glide.GlideUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_driver_attestation.*
import kotlinx.android.synthetic.main.dialog_sex_show.view.*
import java.util.Calendar
import java.util.Date

class DriverAttestationActivity : BasePhotoActivity() {
    /**
     * Read from the cache once, when the activity is constructed, so later cache saves made by
     * callMine do not change this field.
     */
    var user: UserInfoBean = CacheKey.getUserInfo()
    override fun setContentView() {
        setContentView(R.layout.activity_driver_attestation)
    }

    override fun initView() {
        setTitleText("司机审核")
        tv_statue.visible()
        tv_next_two.visible()
        // An empty cached name leaves the form blank and hides the status label. Otherwise every
        // field and image is filled from the cache.
        if (user?.name.isNullOrEmpty()) {
            tv_statue.gone()
        } else {
            GlideUtil.load(this, user?.idCardImgUrl1, iv_id_card, 1)
            GlideUtil.load(this, user?.driveCardImgUrl, iv_driver_img, 1)
            GlideUtil.load(this, user?.networkCarlssueImg, iv_net_img, 1)


            et_name.setText(user?.name)
            et_name.setSelection(user?.name!!.length)
            tv_select_sex.text = user?.sexStr
            et_people_code.setText(user?.idCard)
            et_people_code.setSelection(user?.idCard!!.length)
            tv_select_driver_time.text = user?.getDriverLicenseDate
            // Copying the cached values into upBean lets an unchanged resubmission pass the checks
            // in calldriver, which test upBean rather than the images on screen.
            setUpData(upBean)

            // States 1, 2 and 3 hide the submit button and lock the inputs. State 4 keeps the form
            // editable and relabels the button for resubmission. Any other value leaves the status
            // text unset and the button visible.
            when (user?.authState) {
                "1" -> {
                    tv_statue.text = "审核中"
                    tv_statue.textColor(this@DriverAttestationActivity, R.color.color_F07207)
                    tv_next_two.gone()
                    enableFalse()
                }
                "2" -> {
                    tv_statue.text = "审核通过"
                    tv_statue.visible()
                    tv_statue.textColor(this@DriverAttestationActivity, R.color.color_F3F4F5)
                    tv_next_two.gone()
                    enableFalse()
                }
                "3" -> {
                    tv_statue.text = "已冻结"
                    tv_statue.textColor(this@DriverAttestationActivity, R.color.color_F3F4F5)

                    tv_next_two.gone()
                    enableFalse()

                }
                "4" -> {
                    tv_statue.text = "审核失败"
                    tv_statue.textColor(this@DriverAttestationActivity, R.color.color_F3F4F5)
                    tv_next_two.text = "修改提交"
                }
            }
        }
    }

    /**
     * Copies every field shown in the form, including the numeric sex code behind sexStr. This
     * lets the later checks and the request map see the stored values.
     */
    private fun setUpData(bean: DriverBean) {
        bean.idCardImgUrl1 = user?.idCardImgUrl1
        bean.driveCardImgUrl = user?.driveCardImgUrl
        bean.networkCarlssueImg = user?.networkCarlssueImg
        bean.name = user?.name
        bean.sex = user?.sex
        bean.idCard = user?.idCard
        bean.getDriverLicenseDate = user?.getDriverLicenseDate
    }

    /**
     * Disabled views do not fire their click listeners, so the image pickers, sex popup and date
     * picker can no longer be opened.
     */
    fun enableFalse() {
        iv_id_card.isEnabled = false
        iv_driver_img.isEnabled = false
        iv_net_img.isEnabled = false
        et_name.isEnabled = false
        tv_select_sex.isEnabled = false
        et_people_code.isEnabled = false
        ll_select_driver_time.isEnabled = false
    }

    /**
     * Records which image view started the photo pick, so getPhoneUrl knows where the returned URL
     * belongs. Code 1 is the ID card, 3 the driving licence and 4 the certificate image. Code 2 is
     * never set.
     */
    var selectPhone = 0

    override fun setOnclick() {
        iv_id_card.setOnClickListener {
            selectPhone = 1
            // The keyboard is hidden before each picker opens so it does not stay over the popup.
            MyUtils.getInstans().hideKeyboard(ll_driver_two)
            showSelectPhone()
        }
        iv_driver_img.setOnClickListener {
            selectPhone = 3
            MyUtils.getInstans().hideKeyboard(ll_driver_two)
            showSelectPhone()
        }
        iv_net_img.setOnClickListener() {
            selectPhone = 4
            MyUtils.getInstans().hideKeyboard(ll_driver_two)
            showSelectPhone()
        }
        tv_select_sex.setOnClickListener {
            MyUtils.getInstans().hideKeyboard(ll_driver_two)
            showSex()
        }
        ll_select_driver_time.setOnClickListener {
            MyUtils.getInstans().hideKeyboard(ll_driver_two)
            showTimePicker()
        }
        // Submitting goes through clickDelay rather than a plain click listener.
        tv_next_two.clickDelay { calldriver() }
    }

    val upBean by lazy { DriverBean() }
    /**
     * The URL is stored in upBean and shown in the matching view. Only the ID card branch also
     * passes the local path on for recognition.
     */
    override fun getPhoneUrl(url: String, type: Int, path: String) {
        super.getPhoneUrl(url, type, path)
        when (selectPhone) {
            1 -> {
                upBean.idCardImgUrl1 = url
                GlideUtil.load(this@DriverAttestationActivity, url, iv_id_card, 1)
                getIDCardDetail(path)
            }
            3 -> {
                upBean.driveCardImgUrl = url
                GlideUtil.load(this@DriverAttestationActivity, url, iv_driver_img, 1)
            }
            4 -> {
                upBean.networkCarlssueImg = url
                GlideUtil.load(this@DriverAttestationActivity, url, iv_net_img, 1)
            }
        }
    }

    /**
     * The local image at imgPath is Base64-encoded and posted as "src" to "sfzread". On success
     * the name, ID number and sex are filled only when the returned id is non-empty. For example,
     * a returned sex of "男" stores 1, and any other text stores 2.
     */
    fun getIDCardDetail(imgPath: String) {
        val mapByAny = getMapByAny()
        mapByAny["src"] = ImageUtils.imageToBase64(imgPath)
        FaceHttpManager.getInstance().post("sfzread", mapByAny, object : FaceObserver(this) {
            override fun success(responseString: String) {
                var bean: FaceBean = Gson().fromJson(responseString, FaceBean::class.java)
                if (!bean.msg?.id.isNullOrEmpty()) {
                    upBean.name = bean.msg?.name
                    upBean.idCard = bean.msg?.id
                    upBean.sex = if (bean.msg?.sex == "男") 1 else 2
                    et_name.setText(upBean.name)
                    tv_select_sex.text = bean.msg?.sex
                    et_people_code.setText(upBean.idCard)
                    // The cursor is moved to the end of the filled ID number.
                    et_people_code.setSelection(upBean.idCard!!.length)
                }
                // This runs whether or not an id was recognised. The error callback does nothing.
                dismissDialog()
            }

            override fun onError(code: Int, msg: String, resposeString: String) {
            }
        })
    }

    private fun showSex() {
        // Each time the popup opens, the boy option is marked selected, whatever upBean.sex
        // currently holds.
        var pop = DialogUtil.getPopupwindow(this, R.layout.dialog_sex_show)
        pop.showDown(window.decorView)
        pop.contentView.tv_select_girl.isSelected = false
        pop.contentView.tv_select_boy.isSelected = true
        pop.contentView.tv_cancel.setOnClickListener { pop.dismiss() }
        pop.contentView.tv_ok_sex.setOnClickListener {
            // Only the isSelected flags decide the result: 2 when the girl option is selected,
            // otherwise 1. The label is then taken from upBean.getSexStr().
            upBean.sex = if (pop.contentView.tv_select_girl.isSelected) 2 else 1
            tv_select_sex.text = upBean.getSexStr()
            pop.dismiss()
        }
        pop.contentView.tv_select_girl.setOnClickListener {
            // The two options act as a pair, so selecting one highlights it and dims and deselects
            // the other.
            pop.contentView.tv_select_girl.alpha = 1f
            pop.contentView.tv_select_girl.setColor(this, R.color.main_yellow)
            pop.contentView.tv_select_boy.setColor(this, R.color.black)
            pop.contentView.tv_select_boy.alpha = 0.6f
            pop.contentView.tv_select_girl.isSelected = true
            pop.contentView.tv_select_boy.isSelected = false
        }
        pop.contentView.tv_select_boy.setOnClickListener {
            pop.contentView.tv_select_girl.setColor(this, R.color.black)
            pop.contentView.tv_select_boy.setColor(this, R.color.main_yellow)
            pop.contentView.tv_select_girl.alpha = 0.6f
            pop.contentView.tv_select_boy.alpha = 1f
            pop.contentView.tv_select_girl.isSelected = false
            pop.contentView.tv_select_boy.isSelected = true

        }
    }

    fun showTimePicker() {
        var startDate = Calendar.getInstance()
        var endDate = Calendar.getInstance()
        // The month is zero-based, so the earliest selectable date is 1 February 1900.
        startDate.set(1900, Calendar.FEBRUARY, 1)
        // 94,608,000,000 ms is 1095 days, which is three years of 365 days. The picker also opens
        // on this latest allowed date.
        endDate.timeInMillis = System.currentTimeMillis() - 94608000000L //最晚可选三年前
        TimePickerBuilder(
            this,
            OnTimeSelectListener { date: Date, _ ->
                upBean.getDriverLicenseDate = DateUtil.getTime("yyyy-MM-dd", date.time)
                tv_select_driver_time.text = DateUtil.getTime("yyyy-MM-dd", date.time)
            })
            .setTitleText("")
            .setBgColor(ContextCompat.getColor(this@DriverAttestationActivity, R.color.white))
            .setCancelColor(ContextCompat.getColor(this@DriverAttestationActivity, R.color.black_333333))
            .setSubmitColor(ContextCompat.getColor(this@DriverAttestationActivity, R.color.main_yellow))
            .setRangDate(startDate, endDate)
            .setDate(endDate)
            .setSubmitText("确认")
            .setLineSpacingMultiplier(2f)
            .build().show()
    }

    /**
     * The checks run in order, and the first failure shows a toast and stops the submission. Name
     * and ID number are read from the text fields. The images, date and sex are read from upBean.
     */
    private fun calldriver() {
        if (this.et_name.getString().length == 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.et_people_code.getString().length == 0) {
            Toast.makeText(this, "请输入身份证", Toast.LENGTH_SHORT).show()
            return
        }
        if (!PhoneCheckUtil.isLegalId(et_people_code.getContent())) {
            Toast.makeText(this, "身份证格式错误", Toast.LENGTH_SHORT).show()
            return
        }
        if (upBean.driveCardImgUrl.isNullOrEmpty()) {
            Toast.makeText(this, "请上传驾驶证照片", Toast.LENGTH_SHORT).show()
            return
        }

        if (upBean.getDriverLicenseDate.isNullOrEmpty()) {
            Toast.makeText(this, "请选择驾龄", Toast.LENGTH_SHORT).show()
            return
        }

        // The certificate image is required only while its row is visible.
        if (rl_net_img.visibility == View.VISIBLE) {
            if (upBean.networkCarlssueImg.isNullOrEmpty()) {
                Toast.makeText(this, "请上传网约车资格证照片", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // A value of -1 is treated as no sex chosen.
        if (upBean.sex == -1) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show()
            return
        }
        if (upBean.idCardImgUrl1.isNullOrEmpty()) {
            Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT).show()
            return
        }

        // The edited text overwrites any values that recognition or the cache put into upBean.
        upBean.name = et_name.getString()
        upBean.idCard = et_people_code.getString()
        val map = getMapByAny()
        map["driveCardImgUrl"] = upBean.driveCardImgUrl
        map["driverContactAddress"] = upBean.driverContactAddress
        map["driverContactAddress_"] = upBean.driverContactAddress_
        map["getDriverLicenseDate"] = upBean.getDriverLicenseDate
        map["headImgUrl"] = upBean.headImgUrl
        map["idCard"] = upBean.idCard
        // The place of practice and the place of employment are fixed values, not user input.
        map["placeOfPractice"] = "四川省,凉山彝族自治州,西昌市"
        map["idCardImgUrl1"] = upBean.idCardImgUrl1
        map["idCardImgUrl2"] = upBean.idCardImgUrl2
        map["name"] = upBean.name
        map["networkCarlssueImg"] = upBean.networkCarlssueImg
        map["placeOfEmployment"] = "513401"
        map["sex"] = upBean.sex
        // Only taxiAptitudeCard is left out of the map when empty. Every other key is sent even
        // when its value is null.
        if (upBean.taxiAptitudeCard.isNullOrEmpty().not()) {
            map["taxiAptitudeCard"] = upBean.taxiAptitudeCard
        }
        map["type"] = "1"
        map["uid"] = CacheKey.getUserId()
        callNet(
            this@DriverAttestationActivity,
            Api.updateDriver,
            map,
            {
                // After a successful update, the user info is refreshed before the toast and the
                // exit. The second callback passed to callNet is empty.
                callMine {
                    Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show()
                    onBackPressed()
                }
            }, {})
    }

    /**
     * Fetches the current user info, parses it with the inherited gson, and saves its data to the
     * cache. The callback runs only after the save, so later screens read the updated state.
     */
    fun callMine(function: () -> Unit) {
        callNet(this@DriverAttestationActivity, Api.queryInfo, getMapByAny(), {
            var bean = gson.fromJson(it, UserBean::class.java)
            CacheKey.saveUserInfo(bean.data!!)
            function()
        })

    }
}
