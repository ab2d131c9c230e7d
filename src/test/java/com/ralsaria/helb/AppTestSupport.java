package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import com.ralsaria.helb.listviewfeed.app.AppController;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandIn;

import com.sun.net.httpserver.HttpServer;

/**
 * Shared by the screen tests: a fresh API stand-in per test on a free loopback port with the app pointed at
 * it, main-looper idling until Volley delivers, and reading and clicking what a screen shows.
 */
public abstract class AppTestSupport {
    protected ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.start(0);
        System.setProperty("api.url", api.baseUrl());
        System.setProperty("api.secondary.url", api.baseUrl());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** From here on the stand-in is reachable but fails every request the app sends (404), as a failing server does. */
    public void serverFails() {
        System.setProperty("api.url", api.baseUrl() + "failing/");
        System.setProperty("api.secondary.url", api.baseUrl() + "failing/");
    }

    /** How many requests reached the stand-in for this action, failed ones included. */
    public long requestsTo(String action) {
        return api.log().stream().filter(line -> line.contains(action)).count();
    }

    /** Volley and Play services deliver on the main looper from their own threads: idle it until done (bounded). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
    }

    /** What the platform does for a registered network callback: the default network, if any, is available. */
    public static void networkAvailable() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (cm.getActiveNetwork() == null) {
            return;
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /** A server on a free loopback port answering every request with body: for replies the stand-in never gives. */
    public static HttpServer answering(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
            if (!head) {
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static SharedPreferences prefs() {
        return AppController.getEncryptedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The values sign-in leaves for a student of the stand-in's seed. */
    public void signedIn(String phone) {
        java.util.Map<String, String> student = api.student(phone);
        prefs().edit().putString("phonenumber", phone).putString("idno", student.get("idno"))
                .putString("name", student.get("name")).putString("androidid", "test-android-id")
                .putString("gsf", "undefined").commit();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static boolean opened(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
    }

    /** Every text shown under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        Dialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? "" : String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** The shown view under root whose text is exactly the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void clickInDialog(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    /** Taps the grid tile that shows title, as a user would. */
    static void tap(View root, String title) {
        View tile = withText(root, title);
        while (!(tile.getParent() instanceof GridView)) {
            tile = (View) tile.getParent();
        }
        GridView grid = (GridView) tile.getParent();
        int position = grid.getPositionForView(tile);
        grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the spinner's popup and clicks the row showing item, as a user's tap does. */
    public static void pick(MaterialSpinner spinner, String item) {
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" in " + spinner.getItems());
    }

    /** The texts of every row a list shows, after a layout pass. */
    static List<List<String>> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }
}
