/*
 * Process-wide state for the driver app: the latest location fix, the current order, the speech
 * engine and a line-based JSON push channel over a socket. onCreate sets the defaults and, when a
 * user id is cached, calls connectPush(). connectPush() starts location once, then starts a daemon
 * thread that keeps reading pushes and reconnects. Order pushes open a screen on the main thread,
 * status pushes go to the registered OrderStatueView observers, and initUpPoint() writes the
 * position back over the same socket. The counter gen ties each reader thread to one connectPush()
 * call, so stopPush() ends the old thread.
 */
package com.example.flyhorse.base;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.example.flyhorse.base.gaode.AMapKit;
import com.example.flyhorse.bean.OrderSimpleData;
import com.example.flyhorse.ui.main.GetOrderFragment;
import com.example.flyhorse.ui.to_city.GetCityFragment;
import com.example.flyhorse.utils.Cache;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends Application {
    private static MyApplication instance;
    /** The driver's last fix (AMapKit.initLocation stores every fix here); aMapLocation is a write alias. */
    public static AMapLocation location = new AMapLocation("init");
    public static AMapLocation aMapLocation = location;
    public static String currentOrderId = "";
    public static String currentOrderType = "";
    public static TTsManager tTsManager;
    /**
     * Copy-on-write because the push thread iterates it while screens add and remove observers.
     */
    private static final List<OrderStatueView> views = new CopyOnWriteArrayList<>();
    /**
     * Each stopPush() increments it, and a reader thread keeps working only while it still matches
     * the value that thread started with.
     */
    private static volatile int gen;
    private static Socket socket;
    private static volatile PrintWriter out;
    private Timer upTimer;
    private boolean locating;

    public interface OrderStatueView {
        void orderInfo(OrderSimpleData data);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((c, l) -> new ClassicsHeader(c));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((c, l) -> new ClassicsFooter(c));
        instance = this;
        views.clear();
        setAMapLocation(new AMapLocation("init"));
        currentOrderId = currentOrderType = "";
        tTsManager = new TTsManager(this);
        Cache.CacheKey.load();
        stopPush();
        if (!Cache.CacheKey.getUserId().isEmpty()) connectPush();
    }

    public static MyApplication getInstance() { return instance; }

    public static AMapLocation getLocation() { return location; }

    public static void setAMapLocation(AMapLocation l) { location = aMapLocation = l; }

    public static void setCurrentOrderId(String id) { currentOrderId = id; }

    public static void setCurrentOrderType(String type) { currentOrderType = type; }

    public static TTsManager getTTsManager() { return tTsManager; }

    public static void addOrderView(OrderStatueView view) { views.add(view); }

    public static void removeOrderView(OrderStatueView view) { views.remove(view); }

    /** Sends the position over the push channel every 10 s until stopUpPoint(). */
    public void initUpPoint() {
        stopUpPoint();
        upTimer = new Timer(true);
        // Runs at once (delay 0) and then every 10 000 ms on a daemon timer thread.
        upTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Read once into a local, so a stopPush() that clears out between the check and
                // the write cannot cause a null dereference. With no connection the fix is
                // dropped, not queued.
                PrintWriter o = out;
                if (o != null) o.println("{\"lat\":" + location.getLatitude() + ",\"lon\":" + location.getLongitude() + "}");
            }
        }, 0, 10000);
    }

    public void stopUpPoint() {
        if (upTimer != null) upTimer.cancel();
        upTimer = null;
    }

    /** Closes the push channel (logout). */
    public static synchronized void stopPush() {
        gen++;
        out = null;
        try { if (socket != null) socket.close(); } catch (Exception ignored) { }
    }

    /** (Re)connects the push channel for the logged-in driver; retries every 3 s. */
    public static synchronized void connectPush() {
        // The location client is started only once per process, however many reconnects follow.
        if (!instance.locating) {
            // keeps location current for pushed orders and the position upload
            instance.locating = true;
            AMapKit.INSTANCE.initLocation(instance, l -> { });
        }
        stopPush();
        final int g = gen;
        Thread t = new Thread(() -> {
            // Loops until stopPush() changes gen. After an error or a closed stream it waits 3 s
            // and connects again, and an interrupt ends the thread.
            while (g == gen) {
                try { readPush(g); } catch (Exception ignored) { }
                try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void readPush(int g) throws Exception {
        String[] a = System.getProperty("flyhorse.push", "127.0.0.1:8090").split(":");
        try (Socket s = new Socket(a[0], Integer.parseInt(a[1]))) {
            PrintWriter w = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            synchronized (MyApplication.class) {
                // If stopPush() ran while the socket was connecting, the socket is never published
                // and try-with-resources closes it.
                if (g != gen) return;
                socket = s;
                out = w;
            }
            // The first line sent identifies the driver by the cached user id.
            w.println("{\"uid\":\"" + Cache.CacheKey.getUserId() + "\"}");
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; g == gen && (line = in.readLine()) != null; ) {
                JSONObject o = new JSONObject(line);
                if ("order".equals(o.optString("kind"))) {
                    String type = o.optString("orderType");
                    // An orderType of "3" picks GetCityFragment and any other value picks
                    // GetOrderFragment; NEW_TASK is needed because an Application context starts
                    // it.
                    Intent i = new Intent(instance, "3".equals(type) ? GetCityFragment.class : GetOrderFragment.class)
                            .putExtra("orderId", o.optString("orderId")).putExtra("orderType", type)
                            .putExtra("type", o.optInt("type")).putExtra("time", o.optInt("time"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    new Handler(Looper.getMainLooper()).post(() -> instance.startActivity(i));
                } else if ("status".equals(o.optString("kind"))) {
                    OrderSimpleData d = new Gson().fromJson(line, OrderSimpleData.class);
                    // Observers are called on the push thread, not the main thread.
                    for (OrderStatueView v : views) v.orderInfo(d);
                }
            }
        }
    }
}
