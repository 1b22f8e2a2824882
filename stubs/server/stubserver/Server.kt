// Stand-in for the app's own backend server, which can't be had: the HTTP API ({code,msg,data} envelope, form POSTs),
// image upload, the ID-card OCR service ("sfzread", recognises nothing), the push channel (Push.kt) and a passenger-side
// control (/passenger/...), all over in-memory state loaded from seed.json at each start.
// Alone: main(args) = [httpPort pushPort] (default 8089 8090). Tests: StubServer().start().useFromApp() ... stop().
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import kotlin.random.Random

val gson = Gson()
val LOOPBACK: InetAddress = InetAddress.getByName("127.0.0.1")
val FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** An answer with code 500 and this message (the app toasts it); [data] is still sent. */
class Fail(msg: String, val data: Any? = null) : Exception(msg)

/** A result that also puts [fields] at the top level of the envelope (orderStateSocket). */
class Top(val fields: Map<String, Any>, val data: Any?)

class Req(val p: Map<String, String>, val body: ByteArray, val type: String) {
    fun opt(k: String) = p[k]?.takeIf { it.isNotEmpty() && it != "null" }
    fun s(k: String) = opt(k) ?: throw Fail("请填写完整信息")
    fun n(k: String) = s(k).toDoubleOrNull() ?: throw Fail("请输入正确的数字")
    fun i(k: String) = n(k).toInt()
}

fun now(plusMin: Long = 0): String = LocalDateTime.now().plusMinutes(plusMin).format(FMT)
fun time(s: String): LocalDateTime? = runCatching { LocalDateTime.parse(s, FMT) }.getOrNull()
fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
fun code(len: Int) = (1..len).joinToString("") { "${Random.nextInt(10)}" }
fun Double.r2() = Math.round(this * 100) / 100.0
fun ids(s: String) = Regex("\\d+").findAll(s).map { it.value }.toList()
fun <T> List<T>.page(r: Req): List<T> {
    val n = r.opt("size")?.toDoubleOrNull()?.toInt() ?: 10
    return drop(((r.opt("pageNum")?.toDoubleOrNull()?.toInt() ?: 1) - 1) * n).take(n)
}

fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }.associate {
    val (k, v) = it.split('=', limit = 2)
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}

class City(val id: Int = 0, val name: String = "", val province: String = "", val lat: Double = 0.0, val lon: Double = 0.0,
           val scheduling: String = "")
class Line(val id: Int = 0, val name: String = "", val startCityId: Int = 0, val endCityId: Int = 0, val price: Double = 0.0)
class Shift(val id: Int = 0, val lineId: Int = 0, val time: String = "", val full: Boolean = false)
/** A shift run on one day by one driver; its id is the app's lineShiftDriverId. */
class Run(val id: Int = 0, val shiftId: Int = 0, var day: String = "", val dayOffset: Long = 0, val driverId: Int = 0)
class Tariff(val start: Double = 0.0, val startKm: Double = 0.0, val perKm: Double = 0.0, val perMin: Double = 0.0,
             val freeWait: Double = 0.0, val waitPerMin: Double = 0.0, val longKm: Double = 0.0, val longPerKm: Double = 0.0,
             val rake: Double = 0.0, val reassignFee: Double = 0.0, val freeReassignMin: Long = 0, val cancelFee: Double = 0.0)
class Seed(
    val drivers: List<Driver> = listOf(), val carModels: List<CarModel> = listOf(), val cities: List<City> = listOf(),
    val lines: List<Line> = listOf(), val shifts: List<Shift> = listOf(), val runs: MutableList<Run> = mutableListOf(),
    val orders: List<Order> = listOf(), val book: Order = Order(), val tariff: Tariff = Tariff(),
    val texts: Map<String, String> = mapOf(), val certCodes: List<String> = listOf(), val emergencyCall: String = "",
    val images: Map<String, String> = mapOf()
)

class StubServer {
    lateinit var seed: Seed
    lateinit var apiUrl: String
    lateinit var pushAddress: String
    val drivers = linkedMapOf<Int, Driver>()
    val orders = sortedMapOf<Int, Order>()
    val feedbacks = mutableListOf<String>()
    val captchas = mutableMapOf<String, String>()
    val images = mutableMapOf<String, ByteArray>()
    /** Every line pushed to the app, oldest first. */
    val pushes = mutableListOf<String>()
    private val routes = HashMap<String, Req.() -> Any?>()
    private lateinit var http: HttpServer
    private lateinit var pushSrv: Push

    /** The seed driver (13800005678 / 123456). updateDriver replaces the object: read it again after calls. */
    val driver get() = drivers.values.first()
    fun lastCaptcha(phone: String) = captchas[phone]
    /** Driver ids whose app is connected to the push channel now. */
    fun pushClients() = pushSrv.clients.map { it.uid }
    val Req.me get() = drivers[opt("uid")?.toIntOrNull()] ?: throw Fail("请先登录")
    fun order(id: String?) = orders[id?.toDoubleOrNull()?.toInt()] ?: throw Fail("订单不存在")
    fun on(path: String, f: Req.() -> Any?) { routes[path] = f }

    fun start(httpPort: Int = 0, pushPort: Int = 0): StubServer {
        seed = gson.fromJson(javaClass.getResource("/seed.json")?.readText() ?: File("stubs/server/seed.json").readText(), Seed::class.java)
        http = HttpServer.create(InetSocketAddress(LOOPBACK, httpPort), 0)
        http.createContext("/") { handle(it) }
        http.start()
        pushSrv = Push(pushPort) { uid, j -> synchronized(this) { onLine(uid, j) } }
        apiUrl = "http://127.0.0.1:${http.address.port}/"
        pushAddress = "127.0.0.1:${pushSrv.port}"
        seed.images.forEach { (k, v) -> images[k] = Base64.getDecoder().decode(v) }
        seed.drivers.forEach { drivers[it.id] = it; it.qrCode = it.qrCode?.let { q -> apiUrl + q }; it.avatar = it.avatar?.let { a -> apiUrl + a } }
        seed.runs.forEach { if (it.day.isEmpty()) it.day = LocalDate.now().plusDays(it.dayOffset).toString() }
        seed.orders.forEach { o ->
            if (o.travelTime.isEmpty()) o.travelTime = seed.runs.find { it.id == o.lineShiftDriverId }?.let { runTime(it) } ?: now()
            if (o.orderState >= 4 && o.waitTime.isEmpty()) o.waitTime = now(if (o.orderState == 4) -3 else -30)
            if (o.orderState >= 5 && o.serveTime.isEmpty()) o.serveTime = now(-25)
            if (o.orderState >= 6 && o.doneTime.isEmpty()) o.doneTime = now(-2)
            orders[o.id] = o
        }
        orderRoutes()
        accountRoutes()
        passengerRoutes()
        println("stub server $apiUrl, push $pushAddress")
        return this
    }

    fun stop() {
        http.stop(0)
        pushSrv.close()
    }

    /** Points the app's settings (flyhorse.api, flyhorse.push, flyhorse.face; see README) at this instance. */
    fun useFromApp(): StubServer {
        System.setProperty("flyhorse.api", apiUrl)
        System.setProperty("flyhorse.push", pushAddress)
        System.setProperty("flyhorse.face", apiUrl)
        return this
    }

    fun push(uid: Int?, msg: Map<String, Any>) {
        val line = gson.toJson(msg)
        pushes += line
        pushSrv.send(uid, line)
    }

    fun pushStatus(o: Order) = push(o.driverId.takeIf { it > 0 },
        mapOf("kind" to "status", "status" to o.orderState, "orderId" to o.id, "orderType" to o.orderType))

    private fun onLine(uid: Int, j: JsonObject) {
        val d = drivers[uid] ?: return
        if (j.has("lat")) {
            d.lat = j["lat"].asDouble
            d.lon = j["lon"].asDouble
        }
    }

    private fun handle(x: HttpExchange) {
        var path = x.requestURI.path.trim('/')
        val body = x.requestBody.readBytes()
        val type = x.requestHeaders.getFirst("Content-Type") ?: ""
        val p = form(x.requestURI.rawQuery).toMutableMap()
        if (!type.startsWith("multipart")) p += form(String(body, Charsets.UTF_8))
        if (path.startsWith("pay/")) {   // the QR payment link: opening it is the passenger paying
            p["orderId"] = path.substring(4)
            path = "passenger/pay"
        }
        val img = if (path.startsWith("img/")) images[path.substring(4)] else null
        val out = img ?: gson.toJson(synchronized(this) { answer(path, Req(p, body, type)) }).toByteArray()
        x.responseHeaders.add("Content-Type", if (img != null) "image/png" else "application/json; charset=utf-8")
        x.sendResponseHeaders(200, out.size.toLong())
        x.responseBody.use { it.write(out) }
    }

    private fun answer(path: String, r: Req): Any = try {
        if (path == "sfzread") mapOf("code" to 200, "msg" to mapOf("id" to "", "name" to "", "sex" to ""))
        else when (val d = (routes[path] ?: throw Fail("接口不存在：$path"))(r)) {
            is Top -> linkedMapOf<String, Any?>("code" to 200, "msg" to "成功") + d.fields + ("data" to d.data)
            else -> linkedMapOf("code" to 200, "msg" to "成功", "data" to d)
        }
    } catch (e: Fail) {
        linkedMapOf("code" to 500, "msg" to e.message, "data" to e.data)
    } catch (e: Exception) {
        e.printStackTrace()
        linkedMapOf("code" to 500, "msg" to "服务器错误", "data" to null)
    }

    private fun passengerRoutes() {
        on("uploadImg") {
            val b = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: throw Fail("上传失败")
            val part = String(body, Charsets.ISO_8859_1).split("--$b").find { "name=\"file\"" in it } ?: throw Fail("上传失败")
            val name = "${images.size + 1}.png"
            images[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            apiUrl + "img/" + name
        }
        // Passenger side: any param named like an Order field overrides seed.book (e.g. orderType, phone, startLat, tipMoney,
        // driverId = dispatch straight to that driver, lineShiftDriverId for type 3).
        on("passenger/book") {
            val j = gson.toJsonTree(seed.book).asJsonObject
            p.forEach { (k, v) -> j.addProperty(k, v) }
            val o = gson.fromJson(j, Order::class.java)
            o.id = orders.lastKey() + 1
            o.orderState = 1
            o.travelTime = opt("travelTime") ?: now()
            if (o.orderType == 3) {
                val run = seed.runs.find { it.id == o.lineShiftDriverId } ?: seed.runs.first { it.driverId == driver.id }
                o.lineShiftDriverId = run.id
                o.driverId = run.driverId
                o.sort = orders.size
            } else if (o.driverId > 0) o.type = "改派订单"
            if (o.driverId > 0) {
                o.orderState = 2
                o.grabTime = now()
            }
            orders[o.id] = o
            push(o.driverId.takeIf { it > 0 }, mapOf("kind" to "order", "orderId" to "${o.id}", "orderType" to "${o.orderType}",
                "type" to if (o.driverId > 0) 2 else 1, "time" to 15))
            o.id
        }
        on("passenger/cancel") {
            val o = order(s("orderId"))
            if (o.orderState !in 1..5) throw Fail("订单无法取消")
            o.cancelPayMoney = if (o.orderState >= 4) seed.tariff.cancelFee else 0.0
            o.orderState = 10
            o.cancelUser = "乘客"
            o.cancelReason = opt("reason") ?: "行程有变"
            o.cancelRemark = opt("remark")
            pushStatus(o)
            o.orderState
        }
        on("passenger/pay") {
            val o = order(s("orderId"))
            if (o.paid) throw Fail("订单已支付")
            if (o.orderType != 3) {
                if (o.orderState != 7) throw Fail("订单不是待支付状态")
                o.orderState = 8
                earn(o)
                pushStatus(o)
            }
            o.paid = true
            o.orderState
        }
        on("passenger/payDifference") {
            val o = order(s("orderId"))
            if (o.orderState != 8 || o.orderType < 4) throw Fail("没有待支付的差价")
            o.orderMoney = (o.orderMoney + o.differenceMoney.toDouble()).r2()
            o.orderState = 12
            pushStatus(o)
            o.orderState
        }
        // The platform takes the order away from its driver.
        on("passenger/reassign") {
            val o = order(s("orderId"))
            if (o.orderState !in 2..5) throw Fail("当前状态不能改派")
            o.orderState = 11
            pushStatus(o)
            o.orderState
        }
    }
}

fun main(args: Array<String>) {
    val s = StubServer().start(args.getOrNull(0)?.toInt() ?: 8089, args.getOrNull(1)?.toInt() ?: 8090)
    println("司机登录：${s.driver.phone} / 123456")
}
