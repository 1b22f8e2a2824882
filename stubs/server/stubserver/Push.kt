// Stand-in server, push channel: plain TCP on the loopback, one JSON object per line. The app's first line
// is {"uid":"<driverId>"}; later lines {"lat","lon"} go to onLine; the server writes order and status lines.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class Push(port: Int, private val onLine: (Int, JsonObject) -> Unit) {
    class Client(val uid: Int, val socket: Socket)

    private val server = ServerSocket(port, 50, LOOPBACK)
    val port get() = server.localPort
    val clients = CopyOnWriteArrayList<Client>()

    init {
        thread(isDaemon = true) {
            while (true) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serve(s) }
            }
        }
    }

    private fun serve(s: Socket) {
        s.use {
            val r = s.getInputStream().bufferedReader()
            val c = Client(JsonParser.parseString(r.readLine() ?: return).asJsonObject["uid"].asInt, s)
            clients += c
            try {
                r.forEachLine { line -> runCatching { onLine(c.uid, JsonParser.parseString(line).asJsonObject) } }
            } catch (e: Exception) {
            } finally {
                clients -= c
            }
        }
    }

    fun send(uid: Int?, line: String) = clients.filter { uid == null || it.uid == uid }.forEach {
        runCatching { synchronized(it) { it.socket.getOutputStream().run { write("$line\n".toByteArray()); flush() } } }
    }

    fun close() {
        server.close()
        clients.forEach { it.socket.close() }
    }
}
