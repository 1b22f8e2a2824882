/*
 * Collects a driver's sign-up data across three panels, stepping forward with next() and the
 * counter currentNum. Panel one checks phone, password and SMS code, then asks the server to check
 * the code. On success it registers the account to get uid and opens panel two, for identity,
 * licence and city details. Answers from pickers, photo uploads and ID-card recognition all
 * collect in the shared upBean. calldriver() sends upBean with uid, and registerSuccess() then
 * shows panel three.
 */
package com.example.flyhorse.ui.pub

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.getString
import cn.sinata.xldutils.utils.setColor
import cn.sinata.xldutils.utils.visible

import com.example.flyhorse.R
import com.example.flyhorse.base.local.BasePhotoActivity
import com.example.flyhorse.bean.AgreeBean
import com.example.flyhorse.bean.CerNeedBean
import com.example.flyhorse.bean.DriverBean
import com.example.flyhorse.bean.FaceBean
import com.example.flyhorse.bean.LoginBean
import com.example.flyhorse.bean.UserBean
import com.example.flyhorse.netUtls.Api
import com.example.flyhorse.netUtls.FaceHttpManager
import com.example.flyhorse.netUtls.FaceObserver
import com.example.flyhorse.netUtls.callNet
import com.example.flyhorse.netUtls.callNetDriver
import com.example.flyhorse.netUtls.getMapByAny
import com.example.flyhorse.ui.DialogUtil
import com.example.flyhorse.ui.mine.AddCarRegisterActivity
import com.example.flyhorse.utils.DateUtil
import com.example.flyhorse.utils.HtmlUtils
import com.example.flyhorse.utils.ImageUtils
import com.example.flyhorse.utils.MyUtils
import com.example.flyhorse.utils.PhoneCheckUtil
import com.example.flyhorse.utils.citypickerview.picker.widget.builder.TimePickerBuilder
import com.example.flyhorse.utils.citypickerview.picker.widget.listener.OnTimeSelectListener
import com.example.flyhorse.utils.glide.GlideUtil
import com.google.gson.Gson
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

import java.util.Calendar

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BecomeDriverActivity : BasePhotoActivity() {
    /**
     * Tells getPhoneUrl which upBean field and image view an uploaded photo belongs to; it is set
     * just before showSelectPhone() opens the picker.
     */
    var selectPhone = 0
    /**
     * Counts the current panel from 1. next() increments it first and every failed check or failed
     * request decrements it, so a rejected step leaves the user on the same panel.
     */
    var currentNum = 1
    var array = arrayListOf("专车")
    /**
     * Holds every answer that calldriver() later copies into the request map.
     */
    val upBean by lazy { DriverBean() }

    /**
     * Comes from the registration reply in callPersionInfo(); it stays empty until that reply
     * arrives, so both ways into AddCarRegisterActivity refuse to go on without it.
     */
    var uid = ""

    /**
     * Puts the send-code button back to its idle label after the countdown that refreshTime
     * starts.
     */
    override fun tvInit(tv_code: TextView) {
        findViewById<TextView>(R.id.et_login_code_send).text = "获取验证码"
    }

    /**
     * Shows the remaining countdown seconds passed in time on the send-code button.
     */
    override fun tvIniting(tv_code: TextView, time: String) {
        findViewById<TextView>(R.id.et_login_code_send).text = time + "秒后重新获取"
    }

    override fun setContentView() {
        setContentView(R.layout.activity_become_driver)
    }

    override fun initView() {

        setTitleText("填写资料")

        // The right-hand title button starts hidden and only appears once the captcha check
        // succeeds and panel two opens.
        tv_Right.text = "跳过"
        tv_Right.gone()
    }


    override fun setOnclick() {

        // Skips the optional details: it needs uid, opens the vehicle step with it and then
        // switches this screen to the success panel.
        tv_Right.setOnClickListener {
            if (uid.isEmpty()) {
                toast("请稍等，或重试")
                return@setOnClickListener
            }
            startActivity<AddCarRegisterActivity>(
                "uid" to uid
            )
            registerSuccess()
        }



        // Both panel buttons go through next(), so the step reached depends only on currentNum,
        // not on which button was tapped.
        findViewById<TextView>(R.id.tv_next).clickDelay {
            next()
        }
        findViewById<TextView>(R.id.tv_next_two).clickDelay {
            next()
        }
        // Checks the phone field before asking for an SMS code, sending type 3 with the number.
        findViewById<TextView>(R.id.et_login_code_send).clickDelay {
            if(findViewById<EditText>(R.id.et_login_phone).getString().isEmpty()){
                toast("请输入手机号")
                return@clickDelay
            }

            if (!PhoneCheckUtil.phoneCheck(findViewById<EditText>(R.id.et_login_phone).getString())) {
                toast("手机号格式错误")
                return@clickDelay
            }
            val map = getMapByAny().apply {
                put(
                    "phone",
                    findViewById<EditText>(R.id.et_login_phone).getString()
                )
                put("type", 3)
            }
            callNet(Api.queryCaptcha, map) {
                toast("发送成功")
            }

            // Starts the countdown right after sending the request, without waiting for the
            // network reply.
            refreshTime(findViewById<TextView>(R.id.et_login_code_send))
        }


        findViewById<ImageView>(R.id.iv_eye).setOnClickListener {
            showEye(
                findViewById<ImageView>(R.id.iv_eye),
                findViewById<EditText>(R.id.et_login_pwd)
            )
        }

        // Each photo slot sets its own selectPhone value (1, 3 or 4) and hides the keyboard before
        // the picker opens.
        findViewById<ImageView>(R.id.iv_id_card).setOnClickListener {
            selectPhone = 1
            MyUtils.getInstans().hideKeyboard(findViewById<LinearLayout>(R.id.ll_driver_two))
            showSelectPhone()
        }
        findViewById<ImageView>(R.id.iv_driver_img).setOnClickListener {
            selectPhone = 3
            MyUtils.getInstans().hideKeyboard(findViewById<LinearLayout>(R.id.ll_driver_two))
            showSelectPhone()
        }
        findViewById<ImageView>(R.id.iv_net_img).setOnClickListener {
            selectPhone = 4
            MyUtils.getInstans().hideKeyboard(findViewById<LinearLayout>(R.id.ll_driver_two))
            showSelectPhone()
        }
        findViewById<TextView>(R.id.tv_select_sex).setOnClickListener {
            MyUtils.getInstans().hideKeyboard(findViewById<LinearLayout>(R.id.ll_driver_two))
            showSex()
        }
        findViewById<LinearLayout>(R.id.ll_select_driver_time).setOnClickListener {
            MyUtils.getInstans().hideKeyboard(findViewById<LinearLayout>(R.id.ll_driver_two))
            showTimePicker()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onBackPressed()
        }


        // Picking a city stores the district code as placeOfEmployment and the
        // "province,city,area" text as placeOfPractice. It then asks whether that district needs
        // the extra certificate photo.
        findViewById<LinearLayout>(R.id.ll_busness_city).setOnClickListener {
            MyUtils.getInstans().hideKeyboard(findViewById<LinearLayout>(R.id.ll_driver_two))

            showCityPop { p, c, a, code ->
                findViewById<TextView>(R.id.tv_province).text = p
                findViewById<TextView>(R.id.tv_city).text = c
                findViewById<TextView>(R.id.tv_area).text = a
                upBean.placeOfEmployment = code
                upBean.placeOfPractice = "$p,$c,$a"
                callNetImg(code)
            }
        }
    }

    /**
     * Shows the certificate slot rl_net_img only when the server answers data == 1 for this
     * district code, and hides it otherwise. calldriver() requires that photo only while the slot
     * is visible.
     */
    internal fun callNetImg(code: String) {
        val map = getMapByAny().apply {
            put("code", code)
        }
        callNet(Api.queryNeedCertificate, map) {
            val bean = gson.fromJson(it, CerNeedBean::class.java)
            if (bean.data == 1) findViewById<RelativeLayout>(R.id.rl_net_img).visible()
            else findViewById<RelativeLayout>(R.id.rl_net_img).gone()
        }
    }


    /**
     * Opens the sex chooser with the male option preselected, so confirming at once stores 1.
     */
    private fun showSex() {
        var pop = DialogUtil.getPopupwindow(this, R.layout.dialog_sex_show)
        pop.showDown(window.decorView)
        pop.contentView.findViewById<TextView>(R.id.tv_select_girl).isSelected = false
        pop.contentView.findViewById<TextView>(R.id.tv_select_boy).isSelected = true

        pop.contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            pop.dismiss()
        }

        pop.contentView.findViewById<TextView>(R.id.tv_ok_sex).setOnClickListener {
            // Maps the choice to a number: female selected gives 2, anything else gives 1.
            upBean.sex = if (pop.contentView.findViewById<TextView>(R.id.tv_select_girl).isSelected) 2 else 1
            findViewById<TextView>(R.id.tv_select_sex).text = upBean.sexStr
            pop.dismiss()
        }

        // Each option highlights itself, fades the other to 0.6 alpha and moves the selected flag
        // that tv_ok_sex reads.
        pop.contentView.findViewById<TextView>(R.id.tv_select_girl).setOnClickListener {
            pop.contentView.findViewById<TextView>(R.id.tv_select_girl).alpha = 1f
            pop.contentView.findViewById<TextView>(R.id.tv_select_girl).setColor(this, R.color.main_yellow)
            pop.contentView.findViewById<TextView>(R.id.tv_select_boy).setColor(this, R.color.black)
            pop.contentView.findViewById<TextView>(R.id.tv_select_boy).alpha = 0.6f
            pop.contentView.findViewById<TextView>(R.id.tv_select_girl).isSelected = true
            pop.contentView.findViewById<TextView>(R.id.tv_select_boy).isSelected = false
        }
        pop.contentView.findViewById<TextView>(R.id.tv_select_boy).setOnClickListener {
            pop.contentView.findViewById<TextView>(R.id.tv_select_girl).setColor(this, R.color.black)
            pop.contentView.findViewById<TextView>(R.id.tv_select_boy).setColor(this, R.color.main_yellow)
            pop.contentView.findViewById<TextView>(R.id.tv_select_girl).alpha = 0.6f
            pop.contentView.findViewById<TextView>(R.id.tv_select_boy).alpha = 1f
            pop.contentView.findViewById<TextView>(R.id.tv_select_girl).isSelected = false
            pop.contentView.findViewById<TextView>(R.id.tv_select_boy).isSelected = true
        }
    }

    /**
     * Lets the user pick the licence date between 1 January 1950 and now, with today preselected.
     */
    fun showTimePicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1950, Calendar.JANUARY, 1)
        endDate.timeInMillis = System.currentTimeMillis()

        // Stores the chosen date and shows it on the label, both as yyyy-MM-dd text, e.g.
        // 2015-03-08.
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->//选中事件回调
            upBean.getDriverLicenseDate = DateUtil.getTime("yyyy-MM-dd", date.time)
            findViewById<TextView>(R.id.tv_select_driver_time).text =
                    DateUtil.getTime("yyyy-MM-dd", date.time)
        })
            .setTitleText("")
            .setBgColor(ContextCompat.getColor(this, R.color.white))
            .setCancelColor(ContextCompat.getColor(this, R.color.black_333333))
            .setSubmitColor(ContextCompat.getColor(this, R.color.main_yellow))
            .setRangDate(
                startDate,
                endDate
            )
            .setDate(endDate)
            .setSubmitText("确认")
            .setLineSpacingMultiplier(2f)
            .build().show()

    }


    /**
     * Moves the step counter forward and runs the work for the new value: 2 checks panel one, 3
     * sends the driver details, 4 leaves the screen.
     */
    fun next() {
        currentNum++
        if (currentNum == 2) {
            // Each check that fails shows a message and undoes the increment, so the next tap
            // tries step 2 again.
            if(findViewById<EditText>(R.id.et_login_phone).getString().isEmpty()){
                toast("请输入手机号")
                currentNum--;return
            }
            if (!PhoneCheckUtil.phoneCheck(findViewById<EditText>(R.id.et_login_phone).getString())) {
                toast("手机号格式错误")
                currentNum--;return
            }
            if (findViewById<EditText>(R.id.et_login_pwd).getString().isEmpty()) {
                toast("请输入密码")
                currentNum--;return
            }
            // Passwords shorter than 6 characters are rejected here, before any request is made.
            if (findViewById<EditText>(R.id.et_login_pwd).getString().length < 6) {
                toast("密码不能小于6位")
                currentNum--;return
            }
            if (findViewById<EditText>(R.id.et_login_code).getString().isEmpty()) {
                toast("请输入验证码")
                currentNum--;return
            }
            val map = getMapByAny().apply {
                put("code", findViewById<EditText>(R.id.et_login_code).getString())
                put("phone", findViewById<EditText>(R.id.et_login_phone).getString())
            }
            // The counter has already moved to 2 before this async check replies. Only on success
            // are phone and password copied into upBean, the panels swapped and registration
            // started; on error the counter drops back to 1.
            callNet(
                Api.checkCaptcha, map,
                onSuccess = {
                    upBean.phone = findViewById<EditText>(R.id.et_login_phone).getString()
                    upBean.password = findViewById<EditText>(R.id.et_login_pwd).getString()
                    findViewById<LinearLayout>(R.id.ll_driver_one).gone()
                    findViewById<LinearLayout>(R.id.ll_driver_two).visible()
                    findViewById<TextView>(R.id.tv_two).isSelected = true
                    callPersionInfo()
                    tv_Right.visible()
                },
                onError = {
                    currentNum -= 1
                }
            )

        }
        // Step 3 is handled by calldriver(), which lowers the counter itself on any failure.
        if (currentNum == 3) {
            calldriver()
        }

        if (currentNum == 4) {
            onBackPressed()
        }

    }

    /**
     * Sends the local ID-card photo as Base64 to the recognition service. It fills name, ID number
     * and sex only when an ID number comes back, where any sex text other than the male one maps
     * to 2.
     */
    fun getIDCardDetail(imgPath: String) {
        val map = getMapByAny()
        map["src"] = ImageUtils.imageToBase64(imgPath)
        FaceHttpManager.getInstance().post("sfzread", map, object : FaceObserver(this) {

            override fun success(responseString: String) {
                val bean = Gson().fromJson<FaceBean>(responseString, FaceBean::class.java)
                if (!bean.msg.id.isNullOrEmpty()) {
                    upBean.name = bean.msg.name
                    upBean.idCard = bean.msg.id
                    upBean.sex = if (bean.msg.sex != "男") 2 else 1
                    findViewById<EditText>(R.id.et_name)
                            .setText(upBean.name)
                    findViewById<TextView>(R.id.tv_select_sex)
                            .setText(bean.msg.sex)
                    findViewById<EditText>(R.id.et_people_code)
                            .setText(upBean.idCard)
                    findViewById<EditText>(R.id.et_people_code)
                            .setSelection(upBean.idCard.length)
                }
                // The progress dialog is closed after any successful reply, whether or not an ID
                // was recognised.
                dismissDialog()
            }

            override fun onError(code: Int, msg: String?, resposeString: String?) {

            }
        })
    }

    /**
     * Registers the account with code, phone and password to get uid, which both paths read from
     * data.id of the reply.
     */
    private fun callPersionInfo() {
        val map = getMapByAny().apply {
            put("code", findViewById<EditText>(R.id.et_login_code).getString())
            put("phone", findViewById<EditText>(R.id.et_login_phone).getString())
            put("password", findViewById<EditText>(R.id.et_login_pwd).getString())
        }
        callNetDriver(
            Api.registeredDriver_two, map,
            onSuccess = {
                val bean = gson.fromJson(it, LoginBean::class.java)
                uid = bean.data.id.toString()
            },
            onError = {
                val bean = gson.fromJson(it, LoginBean::class.java)
                uid = bean.data.id.toString()
                if (bean.msg == "电话号码已使用") {
                    val map = getMapByAny().apply {
                        put("uid", bean.data.id.toString())
                    }
                    callNet(Api.queryInfo_By_id, map) {
                        val user = gson.fromJson(it, UserBean::class.java)
                        setUI(user)
                    }
                }
            }
        )
    }

    /**
     * Copies a stored profile into upBean and the form, but only when the profile has an avatar;
     * otherwise nothing changes. Phone and password come from the fields typed on panel one, not
     * from the profile.
     */
    internal fun setUI(user: UserBean) {
        val data = user.data
        if (!data.avatar.isNullOrEmpty()) {
            upBean.headImgUrl = data.avatar
            upBean.name = data.name
            upBean.driveCardImgUrl = data.driveCardImgUrl
            // Keeps a comma-free copy of the address for driverContactAddress alongside the
            // original in driverContactAddress_.
            upBean.driverContactAddress = data.driverContactAddress_.replace(",", "")
            upBean.getDriverLicenseDate = data.getDriverLicenseDate
            upBean.idCard = data.idCard
            upBean.idCardImgUrl1 = data.idCardImgUrl1
            upBean.idCardImgUrl2 = data.idCardImgUrl2
            upBean.networkCarlssueImg = data.networkCarlssueImg
            upBean.password = findViewById<EditText>(R.id.et_login_pwd).getString()
            upBean.phone = findViewById<EditText>(R.id.et_login_phone).getString()
            upBean.placeOfEmployment = data.placeOfEmployment
            upBean.sex = data.sex
            upBean.taxiAptitudeCard = data.taxiAptitudeCard
            upBean.type = "1"
            // Fixes placeOfPractice to a set province, city and area triple, which is then split
            // below to fill the three location labels.
            upBean.placeOfPractice = "四川省,凉山彝族自治州,西昌市"
            upBean.driverContactAddress_ = data.driverContactAddress_


            GlideUtil.load(this, upBean.idCardImgUrl1, findViewById<ImageView>(R.id.iv_id_card), 0)

            findViewById<EditText>(R.id.et_name).setText(upBean.name)
            findViewById<EditText>(R.id.et_name).setSelection(upBean.name.length)
            findViewById<TextView>(R.id.tv_select_sex).setText(upBean.sexStr)
            findViewById<EditText>(R.id.et_people_code).setText(upBean.idCard)
            findViewById<EditText>(R.id.et_people_code).setSelection(upBean.idCard.length)
            findViewById<TextView>(R.id.tv_select_driver_time).setText(upBean.getDriverLicenseDate)
            val str = upBean.placeOfPractice.split(",")
            // Fills the labels only when the split gives at least three parts, e.g. "a,b,c" gives
            // a, b and c.
            if (str.size >= 3) {
                findViewById<TextView>(R.id.tv_province).text = str[0]
                findViewById<TextView>(R.id.tv_city).text = str[1]
                findViewById<TextView>(R.id.tv_area).text = str[2]
            }

            GlideUtil.load(this, upBean.driveCardImgUrl, findViewById<ImageView>(R.id.iv_driver_img), 0)
            GlideUtil.load(this, upBean.networkCarlssueImg, findViewById<ImageView>(R.id.iv_net_img), 0)
        }
    }

    /**
     * Checks panel two in a fixed order and stops at the first failure, lowering the counter so
     * the user stays on step 2. Checks cover name, ID number and format, licence photo, licence
     * date, the certificate photo when its slot is shown, sex and the ID-card front photo.
     */
    private fun calldriver() {
        if (findViewById<EditText>(R.id.et_name).getString().isEmpty()) {
            toast("请输入姓名")
            currentNum--;return
        }
        if (findViewById<EditText>(R.id.et_people_code).getString().isEmpty()) {
            toast("请输入身份证")
            currentNum--;return
        }
        if (!PhoneCheckUtil.isLegalId(findViewById<EditText>(R.id.et_people_code).getContent())) {
            toast("身份证格式错误")
            currentNum--;return
        }
        if (upBean.driveCardImgUrl.isNullOrEmpty()) {
            toast("请上传驾驶证照片")
            currentNum--;return
        }

        if (upBean.getDriverLicenseDate.isNullOrEmpty()) {
            toast("请选择驾龄")
            currentNum--;return
        }
        if (findViewById<RelativeLayout>(R.id.rl_net_img).visibility == View.VISIBLE) {
            if (upBean.networkCarlssueImg.isNullOrEmpty()) {
                toast("请上传网约车资格证照片")
                currentNum--;return
            }
        }
        // A sex value of -1 means none has been chosen yet, either from the dialog or from ID
        // recognition.
        if (upBean.sex == -1) {
            toast("请选择性别")
            currentNum--;return
        }
        if (upBean.idCardImgUrl1.isNullOrEmpty()) {
            toast("请上传身份证正面照")
            currentNum--;return
        }

        // The name and ID number typed last replace any values that recognition or a loaded
        // profile put in upBean.
        upBean.name = findViewById<EditText>(R.id.et_name).getString()
        upBean.idCard = findViewById<EditText>(R.id.et_people_code).getString()

        val map = getMapByAny().apply {
            put("driveCardImgUrl", upBean.driveCardImgUrl)
            put("driverContactAddress", upBean.driverContactAddress)
            put("driverContactAddress_", upBean.driverContactAddress_)
            put("getDriverLicenseDate", upBean.getDriverLicenseDate)
            put("headImgUrl", upBean.headImgUrl)
            put("idCard", upBean.idCard)
            put("placeOfPractice", upBean.placeOfPractice)
            put("idCardImgUrl1", upBean.idCardImgUrl1)
            put("idCardImgUrl2", upBean.idCardImgUrl2)
            put("name", upBean.name)
            put("networkCarlssueImg", upBean.networkCarlssueImg)
            // The password is sent as an MD5 digest of the text typed on panel one.
            put("password", Md5.getMd5Value(upBean.password))
            put("phone", upBean.phone)
            put("placeOfEmployment", upBean.placeOfEmployment)
            put("sex", upBean.sex)
            // taxiAptitudeCard is left out of the request when it is null or empty.
            if (!upBean.taxiAptitudeCard.isNullOrEmpty())
                put("taxiAptitudeCard", upBean.taxiAptitudeCard)
            put("type", "1")
            put("uid", uid)

        }
        // On success it goes on to the vehicle step only if uid has arrived, and otherwise lowers
        // the counter to allow a retry. A failed request also lowers the counter.
        callNet(
            Api.updateDriver,
            map,
            onSuccess = {
                if (uid.isEmpty()) {
                    toast("请稍等，或重试")
                    currentNum -= 1
                    return@callNet
                }
                startActivity<AddCarRegisterActivity>("uid" to uid)
                registerSuccess()
            },
            onError = {
                currentNum -= 1
            }
        )
    }


    /**
     * Waits 1000 ms, then hides both form panels, shows the success panel, fetches its text and
     * hides the skip button.
     */
    fun registerSuccess() {
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.ll_driver_one).gone()
            findViewById<LinearLayout>(R.id.ll_driver_two).gone()
            findViewById<LinearLayout>(R.id.ll_driver_three).visible()
            callHtml {
                (findViewById<TextView>(R.id.tv_hint_three)).text = HtmlUtils.getTextFromHtml(it)
            }
            findViewById<TextView>(R.id.tv_three).isSelected = true
            setTitleText("提交成功")
            tv_Right.gone()

        }, 1000)
    }

    /**
     * Fetches the content of type 9, which is HTML, and passes it to click, where it is turned
     * into text for the success panel.
     */
    fun callHtml(click: (String) -> Unit) {
        val map = getMapByAny().apply {
            put("type", 9)
        }
        callNet(Api.queryByType, map) {
            val bean = gson.fromJson(it, AgreeBean::class.java)
            click(bean.data.content)
        }
    }

    /**
     * Opens the three-level region picker and passes back the province, city and district names
     * plus the district id, which callers use as the region code.
     */
    internal fun showCityPop(onclick: (String, String, String, String) -> Unit) {
        //三级联动效果
        DialogUtil.getCityDialog(this, object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                super.onSelected(province, city, district)
                onclick(province!!.name, city!!.name, district!!.name, district.id)
            }
        })
    }


    /**
     * Runs after the base class has uploaded a photo and has its url. selectPhone decides which
     * upBean field gets the url and which view shows it.
     */
    override fun getPhoneUrl(url: String, type: Int, path: String) {
        super.getPhoneUrl(url, type, path)
        when (selectPhone) {
            1 -> {
                upBean.idCardImgUrl1 = url
                GlideUtil.load(this, url, findViewById<ImageView>(R.id.iv_id_card), 1)
                // The ID-card front is also sent, by local path, to recognition so that the form
                // fills itself.
                getIDCardDetail(path)
            }
            // Values 2 and 5 only store the url, with no image view to update.
            2 -> upBean.headImgUrl = url
            3 -> {
                upBean.driveCardImgUrl = url
                GlideUtil.load(this, url, findViewById<ImageView>(R.id.iv_driver_img), 1)
            }
            4 -> {
                upBean.networkCarlssueImg = url
                GlideUtil.load(this, url, findViewById<ImageView>(R.id.iv_net_img), 1)
            }
            5 -> {
                upBean.idCardImgUrl2 = url
            }
        }
    }
}
