// Stand-in server, orders: the order store, the state machine, cross-city groups, pricing and the
// driver-created cross-city order.
package stubserver

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDateTime
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** One order; its JSON (plus orderId, people, travelTime_, historyNum, emergencyCall) is OrderBean.data / CityDataBean. */
data class Order(
    var id: Int = 0, var orderType: Int = 1, var orderState: Int = 1, var driverId: Int = 0,
    var phone: String = "", var nickName: String = "乘客", var type: String = "", var remark: String = "",
    var startAddress: String = "", var startLat: Double = 0.0, var startLon: Double = 0.0,
    var endAddress: String = "", var endLat: Double = 0.0, var endLon: Double = 0.0,
    var travelTime: String = "", var grabTime: String = "", var waitTime: String = "", var serveTime: String = "",
    var doneTime: String = "", var tipMoney: Double = 0.0, var orderMoney: Double = 0.0, var payMoney: Double = 0.0,
    var roadTollMoney: Double = 0.0, var parkMoney: Double = 0.0, var reassign: Int = 0, var reservation: Int = 1,
    var payManner: Int = 1, var paid: Boolean = false, var cancelUser: String? = null, var cancelPayMoney: Double = 0.0,
    var cancelReason: String? = null, var cancelRemark: String? = null, var cargoType: String = "1",
    var peopleNumber: Int = 1, var differenceMoney: String = "", var pickUpCode: String = "", var codeOk: Boolean = false,
    var lineShiftDriverId: Int = 0, var sort: Int = 0, var seatNumber: String = "", var distance: Double = 0.0
)

/** queryMoneyInfo answer (MajorMoneyBean.data). */
class Fare(val startMoney: Double, val wait: Double, val waitMoney: Double, val mileage: Double, val mileageMoney: Double,
           val duration: Double, val durationMoney: Double, val longDistance: Double, val longDistanceMoney: Double,
           val roadTollMoney: Double, val parkMoney: Double, val orderMoney: Double)

val TYPE_NAMES = listOf("", "专车", "出租车", "跨城出行", "小件物流-同城", "小件物流-跨城", "包车")
val REVENUE_NAMES = listOf("", "专车", "出租车", "跨城出行", "同城小件物流", "跨城小件物流", "包车")

/** Great-circle distance in km, one decimal. */
fun dist(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val h = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
    return Math.round(127420 * asin(sqrt(h))) / 10.0
}

fun minutes(a: String, b: String): Double {
    val x = time(a) ?: return 0.0
    return Duration.between(x, time(b) ?: LocalDateTime.now()).toMinutes().toDouble()
}

fun money(o: Order) = if (o.orderType == 3) o.payMoney else o.orderMoney

fun StubServer.orderJson(o: Order): JsonObject = gson.toJsonTree(o).asJsonObject.apply {
    addProperty("orderId", o.id)
    addProperty("people", o.peopleNumber)
    addProperty("travelTime_", o.travelTime.drop(5).take(11))
    addProperty("historyNum", orders.values.count { it.phone == o.phone })
    addProperty("emergencyCall", seed.emergencyCall)
    remove("pickUpCode")
}

fun StubServer.shiftOf(r: Run) = seed.shifts.first { it.id == r.shiftId }
fun StubServer.lineOf(r: Run) = seed.lines.first { it.id == shiftOf(r).lineId }
fun StubServer.runTime(r: Run) = "${r.day} ${shiftOf(r).time}:00"
fun StubServer.run(id: Int) = seed.runs.find { it.id == id } ?: throw Fail("班次不存在")
fun StubServer.city(code: String?) = seed.cities.find { it.id.toString().take(4) == code?.take(4) } ?: throw Fail("该城市未开通")

/** The cross-city trip an order belongs to (all passengers of its shift run), in pick-up order. */
fun StubServer.group(o: Order) =
    orders.values.filter { it.orderType == 3 && it.lineShiftDriverId == o.lineShiftDriverId && it.orderState != 10 }.sortedBy { it.sort }

fun StubServer.taken(r: Run) = orders.values.filter { it.lineShiftDriverId == r.id && it.orderState !in 10..11 }
    .flatMap { ids(it.seatNumber) }

/** Seats a passenger can book on a run: 1..4 in a car under 6 seats, else 1..6, less the taken ones. */
fun StubServer.freeSeats(r: Run): List<String> {
    val seats = drivers[r.driverId]?.car?.seats ?: 5
    return (1..if (seats < 6) 4 else 6).map { "$it" } - taken(r).toSet()
}

fun StubServer.price(line: Line, r: Req, seats: Int) =
    (line.price * if (r.opt("travelMode") == "2") (if (seats < 6) 4 else 6) else r.i("peopleNumber")).r2()

fun StubServer.fare(o: Order): Fare {
    val t = seed.tariff
    val km = dist(o.startLat, o.startLon, o.endLat, o.endLon)
    val dur = minutes(o.serveTime, o.doneTime).takeIf { it > 0 } ?: Math.round(km * 2).toDouble()
    val wait = max(0.0, minutes(o.waitTime, o.serveTime) - t.freeWait)
    val mk = max(0.0, km - t.startKm)
    val lk = max(0.0, km - t.longKm)
    val sum = t.start + wait * t.waitPerMin + mk * t.perKm + dur * t.perMin + lk * t.longPerKm + o.roadTollMoney + o.parkMoney
    return Fare(t.start, wait, (wait * t.waitPerMin).r2(), km, (mk * t.perKm).r2(), dur, (dur * t.perMin).r2(), lk,
        (lk * t.longPerKm).r2(), o.roadTollMoney, o.parkMoney, if (o.orderState >= 7) o.orderMoney else sum.r2())
}

fun StubServer.reassignFee(o: Order) =
    if (time(o.grabTime)?.plusMinutes(seed.tariff.freeReassignMin)?.isAfter(LocalDateTime.now()) == true) 0.0 else seed.tariff.reassignFee

/** Books the finished order's income to its driver (fare less the platform's rake on the travel part). */
fun StubServer.earn(o: Order) {
    val d = drivers[o.driverId] ?: return
    val gross = money(o)
    val travel = (gross - o.tipMoney - o.roadTollMoney - o.parkMoney).r2()
    val rake = (travel * seed.tariff.rake).r2()
    val net = (gross - rake).r2()
    d.acct.revenue.add(0, Revenue(net, now().take(10), REVENUE_NAMES[o.orderType], Fees(o.parkMoney, travel, rake, o.tipMoney, o.roadTollMoney)))
    d.businessMoney = (d.businessMoney + net).r2()
    d.laveBusinessMoney = (d.laveBusinessMoney + net).r2()
}

internal fun StubServer.orderRoutes() {
    on("queryOrderInfo") { orderJson(order(s("orderId"))) }
    on("queryPushOrder") { orderJson(order(s("orderId"))) }
    on("queryOrderList") {
        val id = me.id
        orders.values.filter { it.driverId == id }.sortedByDescending { it.id }.page(this).map {
            mapOf("id" to it.id, "type" to it.orderType, "state" to it.orderState, "name" to TYPE_NAMES[it.orderType],
                "time" to it.travelTime.drop(5).take(11), "startAddress" to it.startAddress, "endAddress" to it.endAddress,
                "remark" to it.remark, "peopleNumber" to it.peopleNumber, "user" to "${it.nickName} ${it.phone}",
                "cargoNumber" to (if (it.cargoType == "1") "普通小件×" else "贵重物品×") + it.peopleNumber, "redMoney" to it.tipMoney)
        }
    }
    on("grabOrder") {
        val o = order(s("orderId"))
        if (o.orderState != 1 || o.driverId != 0) throw Fail("订单已被抢")
        o.driverId = me.id
        o.orderState = 2
        o.grabTime = now()
        o.id
    }
    on("orderStateSocket") {
        val o = orders[opt("orderId")?.toDoubleOrNull()?.toInt()]
        val st = o?.orderState ?: -1
        val m = mapOf("status" to st, "orderId" to (o?.id ?: 0), "orderType" to (o?.orderType ?: 0))
        Top(m, m + mapOf("orderState" to st, "cancelFlag" to if (st == 10) 1 else 0))
    }
    // One step at a time; a given phone tail must match; 4→5 needs it. 7 = reassign request (→ 11), 8 = taxi finished
    // from 5/6 (settled by the driver), cargo 12→5, cargo 5→6 only after fillInPickUpCode.
    on("process") {
        val o = order(s("orderId"))
        val to = i("state")
        val ph = opt("phone")
        val cur = o.orderState
        val d = me
        opt("lat")?.toDoubleOrNull()?.let { d.lat = it; d.lon = n("lon") }
        if (o.driverId != d.id) throw Fail("不是您的订单")
        if (ph != null && ph != o.phone.takeLast(4)) throw Fail("手机尾号错误")
        val cargo = o.orderType >= 4
        o.orderState = when {
            to == 7 && cur in 2..4 -> 11.also { o.reassign = 1 }
            to == 8 && o.orderType == 2 && cur in 5..6 -> 8
            cargo && cur == 12 && to == 5 -> 5
            to != cur + 1 || cur !in 2..5 -> throw Fail("订单状态已变化，请刷新")
            to == 4 -> 4.also { o.waitTime = now() }
            to == 5 && ph == null -> throw Fail("请输入4位手机尾号")
            to == 5 -> 5.also { o.serveTime = now() }
            cargo && to == 6 && !o.codeOk -> throw Fail("请先填写收货验证码")
            else -> to
        }
        if (o.orderState == 6) o.doneTime = now()
        if (o.orderState == 8) {
            o.payManner = opt("payType")?.toIntOrNull() ?: 2   // 1 线上支付, 2 线下收款
            o.doneTime = o.doneTime.ifEmpty { now() }
        }
        if (o.orderState == 8 || o.orderState == 6 && o.orderType !in 1..2) earn(o)
        o.orderState
    }
    on("queryMoneyInfo") { fare(order(s("orderId"))) }
    on("confirmFees") {
        val o = order(s("orderId"))
        if (o.orderState != 6 || o.orderType != 1) throw Fail("订单状态已变化，请刷新")
        o.roadTollMoney = opt("crossingFee")?.toDoubleOrNull() ?: 0.0
        o.parkMoney = opt("parkingFee")?.toDoubleOrNull() ?: 0.0
        o.orderMoney = fare(o).orderMoney
        o.orderState = 7
        o.orderMoney
    }
    on("fillOutMoney") {
        val o = order(s("orderId"))
        val m = n("money")
        if (o.orderState != 6 || o.orderType != 2) throw Fail("订单状态已变化，请刷新")
        if (m <= 0) throw Fail("请输入正确的金额")
        o.orderMoney = m.r2()
        o.orderState = 7
        o.orderMoney
    }
    on("makeUpTheDifference") {
        val o = order(s("orderId"))
        val m = n("difference")
        if (o.orderType < 4 || o.orderState != 4 && o.orderState != 8) throw Fail("当前状态不能补差价")
        if (m <= 0 || m > 9999) throw Fail("请输入正确的金额")
        o.differenceMoney = m.r2().toString()
        o.orderState = 8
        o.differenceMoney
    }
    on("sendVerificationCode") {
        val o = order(s("orderId"))
        if (o.orderState !in 5..6) throw Fail("订单状态已变化，请刷新")
        o.pickUpCode = code(4)
        println("收货验证码 order ${o.id}: ${o.pickUpCode}")
        null
    }
    on("fillInPickUpCode") {
        val o = order(s("orderId"))
        if (o.pickUpCode.isEmpty() || s("pickUpCode") != o.pickUpCode) throw Fail("验证码错误")
        o.codeOk = true
        null
    }
    on("queryReassignMoney") {
        val fee = ids(s("orderId")).sumOf { reassignFee(order(it)) }
        mapOf("amount" to if (fee > 0) fee.r2().toString() else "")
    }
    on("reassignOrder") {
        val os = ids(s("orderId")).map { order(it) }
        val d = me
        if (os.any { it.orderState !in 2..4 || it.driverId != d.id }) throw Fail("当前状态不能改派")
        val fee = os.sumOf { reassignFee(it) }
        if (fee > d.balance) throw Fail("余额不足")
        if (fee > 0) {
            d.balance = (d.balance - fee).r2()
            d.acct.penalties.add(0, Row(money = fee, insertTime = now(), reason = "改派费"))
        }
        os.forEach {
            it.orderState = 11
            it.reassign = 1
            it.cancelReason = opt("reason") ?: "司机改派"
        }
        fee
    }
    on("queryCityOrderInfo") {
        val o = order(s("orderId"))
        val g = group(o)
        mapOf("line" to lineOf(run(o.lineShiftDriverId)).name, "peopleNumber" to g.sumOf { it.peopleNumber },
            "orders" to g.page(this).map { orderJson(it) }, "serverMoney" to (g.sumOf { it.payMoney } * seed.tariff.rake).r2(),
            "emergencyCall" to seed.emergencyCall)
    }
    // Moves the order to the place of the first passenger not yet delivered (both callers' local rule).
    on("setOrderCrossCitySort") {
        val o = order(s("orderId"))
        val g = group(o).toMutableList()
        g.remove(o)
        g.add(g.indexOfFirst { it.orderState < 6 }.coerceAtLeast(0), o)
        g.forEachIndexed { k, x -> x.sort = k }
        null
    }

    // Driver-created cross-city order (AddCityOrderActivity).
    on("queryCity") {
        val start = opt("startCityId")?.toIntOrNull()
        val ids = seed.lines.filter { start == null || it.startCityId == start }.map { if (start == null) it.startCityId else it.endCityId }
        seed.cities.filter { it.id in ids }.page(this).map { mapOf("id" to it.id, "name" to it.name) }
    }
    on("queryLines_by_line") {
        seed.lines.filter { it.startCityId == i("startId") && it.endCityId == i("endId") }.page(this)
    }
    on("queryDriver") {
        val day = s("day")
        seed.shifts.filter { it.lineId == i("lineId") }.map { sh ->
            val r = seed.runs.find { it.shiftId == sh.id && it.day == day }
            val d = r?.let { drivers[it.driverId] }
            val car = d?.car
            val free = r?.let { freeSeats(it) } ?: listOf()
            mapOf("startTime" to sh.time, "lineShiftDriverId" to (r?.id ?: 0), "carLicensePlate" to car?.licensePlate,
                "carId" to (car?.id ?: 0), "driverId" to (d?.id ?: 0), "serverCarModelId" to (car?.modelId ?: 0),
                "laveSeatNumber" to free.joinToString(","), "totalSeat" to (car?.seats ?: 0), "laveSeat" to free.size, "name" to d?.name)
        }
    }
    on("queryCustomerPhone") { mapOf("scheduling" to city(s("code")).scheduling) }
    on("querySeat") { mapOf("content" to taken(run(i("id"))).joinToString(",")) }
    on("queryLocation") {
        val c = city(s("siteId"))
        val corner = { dLat: Double, dLon: Double -> String.format(Locale.ROOT, "%.4f,%.4f;", c.lon + dLon, c.lat + dLat) }
        listOf(mapOf("type" to 2, "province" to c.province, "city" to c.name, "district" to "",
            "coordinate" to corner(-0.3, -0.3) + corner(-0.3, 0.3) + corner(0.3, 0.3) + corner(0.3, -0.3)))
    }
    on("areaMonitoring") {
        val c = city(opt("siteId") ?: s("code"))
        val (lon, lat) = s("lonLat").split(",").map { it.toDouble() }
        if (Math.abs(lat - c.lat) <= 0.3 && Math.abs(lon - c.lon) <= 0.3) 1 else -1
    }
    on("queryOrderMoney") {
        val (startLon, startLat) = s("startLonLat").split(",").map { it.toDouble() }
        val (endLon, endLat) = s("endLonLat").split(",").map { it.toDouble() }
        val line = seed.lines.find { it.id == i("lineId") } ?: throw Fail("线路不存在")
        mapOf("distance" to dist(startLat, startLon, endLat, endLon), "money" to price(line, this, i("totalSeat")))
    }
    on("orderCrossCity") {
        val r = run(i("lineShiftDriverId"))
        // a chartered car (travelMode 2) takes every seat
        val seats = if (opt("travelMode") == "2") (freeSeats(r) + taken(r)).sorted() else ids(opt("seatNumber") ?: "")
        if (seats.any { it in taken(r) }) throw Fail("座位已被占用")
        if (i("peopleNumber") > freeSeats(r).size) throw Fail("剩余座位不足")
        val o = Order(id = orders.lastKey() + 1, orderType = 3, orderState = 2, driverId = r.driverId, phone = s("passengersPhone"),
            nickName = opt("passengers") ?: "乘客", startAddress = s("startAddress"), startLat = n("startLat"), startLon = n("startLon"),
            endAddress = s("endAddress"), endLat = n("endLat"), endLon = n("endLon"), travelTime = runTime(r),
            grabTime = now(), peopleNumber = i("peopleNumber"), seatNumber = seats.joinToString(","), lineShiftDriverId = r.id,
            sort = group(Order(lineShiftDriverId = r.id)).size, payMoney = price(lineOf(r), this, i("totalSeat")),
            distance = opt("distance")?.toDoubleOrNull() ?: 0.0)
        orders[o.id] = o
        mapOf("id" to o.id)
    }
    // Nothing is charged here: the order stays unpaid until the passenger pays (/passenger/pay or the pay/<id> link).
    on("payTaxiOrder") {
        val o = order(s("orderId"))
        if (o.paid) throw Fail("订单已支付")
        // The payType 2 answer names Alipay's app-pay method but has no sign, sign_type, charset,
        // timestamp or biz_content. A real Alipay app-pay order string is signed and puts
        // out_trade_no and total_amount inside biz_content.
        when (s("payType")) {
            "2" -> "app_id=stub&method=alipay.trade.app.pay&out_trade_no=${o.id}&total_amount=${money(o)}"
            "3" -> apiUrl + "pay/${o.id}"
            else -> throw Fail("暂不支持该支付方式")
        }
    }
}
