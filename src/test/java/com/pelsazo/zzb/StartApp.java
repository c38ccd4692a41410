package com.pelsazo.zzb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

/**
 * The start (README, "Start"): runs the app in Robolectric against the replacement backend. It
 * creates the Application, launches the manifest's launcher, logs in as a backend user through the
 * login screen's own views and reaches the home screen, printing what each screen shows and saving
 * a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final String USER = "boss", COMPANY = "demo", PASSWORD = "123456";

    @Test
    public void start() throws Exception {
        CrmServer server = Backend.up();
        System.out.println("backend: http://127.0.0.1:" + server.port());
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertTrue("the manifest names a launcher", !launchers.isEmpty());
        String launcherName = launchers.get(0).activityInfo.name;
        main.setClassName(app, launcherName);
        Activity launcher = (Activity) Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class), main)
                .setup().get();
        show("1-launcher", launcher);

        // The launcher starts the login screen for a result.
        Intent loginIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(screen(loginIntent), loginIntent).setup().get();
        show("2-login", login);
        ((EditText) login.findViewById(R.id.username)).setText(USER);
        ((EditText) login.findViewById(R.id.company)).setText(COMPANY);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        show("3-login-filled", login);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing, 20000);
        if (!login.isFinishing()) {
            System.out.println("login failed: " + ShadowToast.getTextOfLatestToast());
        }
        assertTrue("logged in as " + USER, login.isFinishing());
        System.out.println("logged in as " + USER + "@" + COMPANY + ", session " + app.getSharedPreferences("UserInfo", 0).getString("sid", ""));
        shadowOf(launcher).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // With a session the launcher opens the home screen and finishes.
        Intent homeIntent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opens the home screen", homeIntent);
        Activity home = Robolectric.buildActivity(screen(homeIntent), homeIntent).setup().get();
        final Activity h = home;
        // The home screen loads the company's people, then its counters and feed.
        waitFor(() -> countTexts(h.getWindow().getDecorView()) > 40, 20000);
        show("4-home", home);
        System.out.println("started: " + launcherName + " -> " + login.getClass().getName() + " -> " + home.getClass().getName());
    }

    /** The activity class an intent names; the start stops, saying so, at a screen not yet in the build. */
    static Class<? extends Activity> screen(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== the start stops here: " + name + " is not in the build yet");
            throw new AssertionError(name + " is not in the build yet", e);
        }
    }

    static int countTexts(View v) {
        int n = v instanceof TextView && ((TextView) v).getText().length() > 0 ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += countTexts(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** Runs the main looper until the condition holds (background HTTP posts back to it). */
    static void waitFor(java.util.function.BooleanSupplier ok, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts of the visible TextViews and Buttons of a screen and saves it as target/<name>.png. */
    static void show(String name, Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println("== " + name + ": " + a.getClass().getName());
        print(root, "  ");
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels;
        int hgt = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(hgt, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, hgt);
        Bitmap bm = Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.WHITE);
        root.draw(c);
        File out = new File("target", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("  [saved " + out.getPath() + " " + w + "x" + hgt + "]");
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            String kind = v.getClass().getSimpleName();
            if (t.length() > 0) {
                System.out.println(indent + kind + ": " + (v instanceof EditText && (((EditText) v).getInputType() & 0xff0) == 0x80 ? "******" : t));
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + kind + " (" + hint + ")");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
