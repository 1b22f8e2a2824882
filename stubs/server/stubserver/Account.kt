// Stand-in server, account: login, driver data and certification, captcha, car, bank cards, passwords, money and its
// lists, lines and shift booking, ratings, events, invites, feedback.
package stubserver

import com.google.gson.JsonObject

/** A driver; its JSON without password/payPassword/acct is UserInfoBean. */
data class Driver(
    var id: Int = 0, var phone: String = "", var password: String = "", var payPassword: String = "",
    var name: String? = null, var idCard: String? = null, var sex: Int = 0, var getDriverLicenseDate: String? = null,
    var idCardImgUrl1: String? = null, var idCardImgUrl2: String? = null, var driveCardImgUrl: String? = null,
    var networkCarlssueImg: String? = null, var avatar: String? = null, var driverContactAddress: String? = null,
    var driverContactAddress_: String = "", var placeOfPractice: String? = null, var placeOfEmployment: String? = null,
    var taxiAptitudeCard: String? = null, var authState: String = "", var qrCode: String? = null,
    var balance: Double = 0.0, var laveBusinessMoney: Double = 0.0, var businessMoney: Double = 0.0,
    var lat: Double = 0.0, var lon: Double = 0.0, var car: Car? = null, var acct: Acct = Acct()
)

/** The driver's lists, newest first. withdrawals: type 1 reward balance / 2 business income; state 1 审核中, 2 已到账. */
class Acct(
    val cards: MutableList<Card> = mutableListOf(), val income: MutableList<Row> = mutableListOf(),
    val withdrawals: MutableList<Row> = mutableListOf(), val penalties: MutableList<Row> = mutableListOf(),
    val revenue: MutableList<Revenue> = mutableListOf(), val invites: List<Row> = listOf(),
    val evals: List<Row> = listOf(), val events: List<Row> = listOf()
)

/** A list row; each list uses its own bean's fields (nulls are not sent). */
class Row(
    val money: Double? = null, val insertTime: String? = null, val name: String? = null, val reason: String? = null,
    val state: Int? = null, val bankName: String? = null, val type: Int? = null, val phone: String? = null,
    val content: String? = null, val fraction: Double? = null, val carryOut: String? = null
)
class Revenue(val amount: Double = 0.0, val day: String = "", val name: String = "", val data: Fees = Fees())
class Fees(val parkMoney: Double = 0.0, val travelMoney: Double = 0.0, val rakeMoney: Double = 0.0, val tipMoney: Double = 0.0,
           val roadTollMoney: Double = 0.0)
class Card(var id: Int = 0, var bank: String = "", var code: String = "", var name: String = "", var bankName: String = "")
class Car(val id: Int = 0, val licensePlate: String = "", val color: String = "", val modelId: Int = 0, val seats: Int = 5,
          val carPhoto: String? = null, val drivingLicensePhoto: String? = null, val insurancePhoto: String? = null,
          val authState: String = "1")
class CarModel(val id: Int = 0, val name: String = "", val seats: Int = 5)

fun Driver.json(): JsonObject = gson.toJsonTree(this).asJsonObject.apply { listOf("password", "payPassword", "acct").forEach { remove(it) } }

internal fun StubServer.accountRoutes() {
    fun Req.checkCode() {
        if (captchas[s("phone")] != s("code")) throw Fail("验证码错误")
    }
    on("login") {
        val d = drivers.values.find { it.phone == s("phone") } ?: throw Fail("账号不存在")
        if (!d.password.equals(s("password"), true)) throw Fail("密码错误")
        d.json()
    }
    on("queryInfo") { me.json() }
    on("queryInfo_By_id") { me.json() }
    on("queryCaptcha") {
        val ph = s("phone")
        if (!ph.matches(Regex("1\\d{10}"))) throw Fail("手机号格式错误")
        captchas[ph] = code(6)
        println("验证码 $ph: ${captchas[ph]}")
        null
    }
    on("checkCaptcha") { checkCode() }
    on("registeredDriver_two") {
        checkCode()
        drivers.values.find { it.phone == s("phone") }?.let { throw Fail("电话号码已使用", mapOf("id" to it.id)) }
        if (s("password").length < 6) throw Fail("密码至少6位")
        val d = Driver(id = drivers.keys.max() + 1, phone = s("phone"), password = md5(s("password")))
        drivers[d.id] = d
        mapOf("id" to d.id)
    }
    on("queryNeedCertificate") { if (seed.certCodes.any { s("code").startsWith(it) }) 1 else 0 }
    // Every sent field is stored (headImgUrl as avatar, else a default one: BecomeDriverActivity takes an avatar as
    // "data submitted"); the data goes to review (authState "1" 审核中).
    on("updateDriver") {
        val d = me
        if (opt("name") == null || opt("idCard") == null) throw Fail("请填写完整信息")
        val j = gson.toJsonTree(d).asJsonObject
        p.forEach { (k, v) -> if (k != "uid" && k != "id") j.addProperty(if (k == "headImgUrl") "avatar" else k, v) }
        if (d.avatar == null && opt("headImgUrl") == null) j.addProperty("avatar", apiUrl + "img/avatar.png")
        j.addProperty("authState", "1")
        drivers[d.id] = gson.fromJson(j, Driver::class.java)
        null
    }
    on("queryByType") { mapOf("content" to (seed.texts[s("type")] ?: "")) }

    on("queryCarModel") { seed.carModels }
    on("queryMyCar") {
        val c = me.car
        mapOf("car" to c?.let { "${it.licensePlate} ${it.color} ${seed.carModels.find { m -> m.id == it.modelId }?.name}" },
            "authState" to (c?.authState ?: ""))
    }
    val addCar: Req.() -> Any? = {
        val m = seed.carModels.find { it.id == opt("modelId")?.toIntOrNull() } ?: throw Fail("请选择车型")
        if (s("licensePlate").length < 7) throw Fail("请输入正确的车牌号")
        if (opt("drivingLicensePhoto") == null) throw Fail("请上传行驶证照片")
        me.car = Car((drivers.values.mapNotNull { it.car?.id }.maxOrNull() ?: 0) + 1, s("licensePlate"), opt("color") ?: "", m.id,
            m.seats, opt("carPhoto"), opt("drivingLicensePhoto"), opt("insurancePhoto"))
        me.car!!.id
    }
    on("addCar", addCar)
    on("addDriverCar", addCar)

    on("queryBankCard") { me.acct.cards }
    val saveCard: Req.() -> Any? = {
        val cards = me.acct.cards
        if (!s("code").matches(Regex("\\d{12,19}"))) throw Fail("请输入正确的卡号")
        val c = if (opt("id") == null) Card((drivers.values.flatMap { it.acct.cards }.maxOfOrNull { it.id } ?: 0) + 1).also { cards += it }
        else cards.find { it.id == i("id") } ?: throw Fail("银行卡不存在")
        c.bank = s("bank")
        c.code = s("code")
        c.name = s("name")
        c.bankName = opt("bankName") ?: ""
        c.id
    }
    on("saveBankCard", saveCard)
    on("updateBankCard", saveCard)
    on("delBankCard") {
        if (!me.acct.cards.removeIf { it.id == i("id") }) throw Fail("银行卡不存在")
        null
    }
    on("setPayPassword") {
        me.payPassword = s("password")
        null
    }
    on("checkPayPassword") {
        val d = me
        if (d.payPassword.isEmpty()) throw Fail("请先设置支付密码")
        if (!d.payPassword.equals(s("password"), true)) throw Fail("密码错误")
    }
    on("updatePassword") {
        me.password = s("password")
        null
    }
    on("updatePhone") {
        checkCode()
        val d = me
        if (drivers.values.any { it.phone == s("phone") && it !== d }) throw Fail("电话号码已使用")
        d.phone = s("phone")
        d.json()
    }

    on("withdrawal") {
        val d = me
        val m = n("money")
        val t = i("type")
        val card = d.acct.cards.find { it.id.toString() == opt("bankCardId") } ?: throw Fail("请选择银行卡")
        if (m <= 0) throw Fail("请输入正确的金额")
        if (m > if (t == 1) d.balance else d.laveBusinessMoney) throw Fail("余额不足")
        if (t == 1) d.balance = (d.balance - m).r2() else d.laveBusinessMoney = (d.laveBusinessMoney - m).r2()
        d.acct.withdrawals.add(0, Row(money = m, insertTime = now(), state = 1, bankName = "${card.bank}(${card.code.takeLast(4)})", type = t))
        d.json()
    }
    on("queryWithdrawal") { me.acct.withdrawals.filter { it.type == i("type") }.page(this) }
    on("queryActivityIncome") { me.acct.income.page(this) }
    on("queryTotalRevenue") { me.acct.revenue.page(this) }
    on("queryPenalties") { me.acct.penalties.page(this) }
    on("getInviteList") { me.acct.invites.filter { it.type == i("type") }.page(this) }
    on("queryEvaluate") { mapOf("list" to me.acct.evals.page(this)) }
    on("queryEvent") { me.acct.events.page(this) }
    on("feedback") {
        feedbacks += opt("content")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail("请输入反馈内容")
        null
    }

    // Lines and shifts. Shift state on a day: 3 bookable, 2 booked by you, 1 full / taken.
    on("scanCodeQueryLines") { seed.lines.page(this) }
    on("queryLineShiftInfo") {
        val day = s("time")
        val id = me.id
        seed.shifts.filter { it.lineId == i("lineId") }.page(this).map { sh ->
            val r = seed.runs.find { it.shiftId == sh.id && it.day == day }
            mapOf("id" to sh.id, "time" to sh.time, "state" to if (r?.driverId == id) 2 else if (r != null || sh.full) 1 else 3)
        }
    }
    on("reservation") {
        val sh = seed.shifts.find { it.id == i("lineShiftId") } ?: throw Fail("班次不存在")
        val day = s("time")
        val d = me
        val r = seed.runs.find { it.shiftId == sh.id && it.day == day }
        if (i("type") == 1) {
            if (r != null || sh.full) throw Fail("该班次已约满")
            seed.runs += Run((seed.runs.maxOfOrNull { it.id } ?: 0) + 1, sh.id, day, 0, d.id)
        } else {
            if (r == null || r.driverId != d.id) throw Fail("您未预约该班次")
            if (orders.values.any { it.lineShiftDriverId == r.id && it.orderState !in 10..11 }) throw Fail("该班次已有乘客，不能取消")
            seed.runs -= r
        }
        null
    }
}
