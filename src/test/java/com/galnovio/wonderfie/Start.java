/*
 * Runs the app on the host under Robolectric with native graphics. startBackend brings up the book
 * server first, then installs the member, message and live handlers on that same server. start
 * then waits for the app's push registration and posts a welcome message to each registered
 * device. It delivers that message by broadcasting a push and running the started GcmIntentService
 * by hand, and registers a back camera before building the first screen. build and settle pump the
 * main looper after every step, and print walks the visible view tree.
 */
package com.galnovio.wonderfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovio.wonderfie.apn.gcm.GcmIntentService;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.backend.LiveBackend;
import com.galnovio.wonderfie.backend.MemberBackend;
import com.galnovio.wonderfie.backend.MessageBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (the host's part only): builds the activity named by
 * -Dstart.activity (default: the launcher), clicks the views named by -Dstart.click (id names,
 * comma separated, in order; a screen that a click starts is built and followed), prints the
 * views on screen and writes target/start.png. The replacement backend (books, members, messages,
 * live records) is up, and Api/BaseUrl points at it, before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Static so the class setup can create it once; start reads the registrations and posts the
     * messages through it.
     */
    private static MessageBackend messages;

    @BeforeClass
    public static void startBackend() throws Exception {
        BookBackend books = BookBackend.start();
        books.seedSamples();
        // Members and messages are installed on the book backend's own server, and the member
        // handler is passed on to the live handler.
        MemberBackend members = MemberBackend.install(books.getServer(), books);
        messages = MessageBackend.install(books.getServer());
        LiveBackend.install(books.getServer(), members);
    }

    @Test
    public void start() throws Exception {
        // The app's start registers this install for push with the backend; a sample message
        // posted to it comes with one push, as the push service would bring it.
        for (int i = 0; i < 50 && messages.getRegisteredDevices().isEmpty(); i++) {
            // Waits at most 50 × 100 ms, about five seconds. If nothing registers in that time,
            // the run goes on and no welcome message is posted.
            Thread.sleep(100);
        }
        System.out.println("registered for push with the replacement backend: " + messages.getRegisteredDevices());
        for (String regId : messages.getRegisteredDevices()) {
            messages.postMessage(regId, "Main", "Welcome", "Welcome to Wonderfie");
        }
        WFApp.getInstance().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "new"));
        ShadowLooper.idleMainLooper();
        // The broadcast only records the service's start intent; the service is created here with
        // that intent and given one start command.
        Robolectric.buildService(GcmIntentService.class, shadowOf(WFApp.getInstance()).getNextStartedService()).create().startCommand(0, 1);
        // The device's back camera, with the view angles a device camera reports.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        // The view angles go in under their parameter keys before the camera is released, so the
        // app can open the camera itself afterwards.
        params.set("horizontal-view-angle", "60");
        params.set("vertical-view-angle", "45");
        camera.setParameters(params);
        camera.release();
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            name = WFApp.getHomeActivityClassName();
        }
        Activity activity = build(new Intent().setClassName(WFApp.getInstance(), name));
        // An empty or missing property splits into one empty name, which the trim check skips, so
        // no clicks happen.
        for (String id : System.getProperty("start.click", "").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name. An unknown name or an absent view ends
            // the click chain, but the current screen is still printed and drawn.
            int resId = activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName());
            View view = resId == 0 ? null : activity.findViewById(resId);
            if (view == null) {
                System.out.println("no view " + id + " on " + activity.getClass().getName());
                break;
            }
            System.out.println("click " + id);
            view.performClick();
            ShadowLooper.idleMainLooper();
            // Only a started activity with an explicit component is built and followed; any other
            // click stays on the same screen and just lets posted work finish.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    activity = build(next);
                } catch (Throwable e) {
                    Throwable cause = e;
                    // Setup failures usually come wrapped, so the walk down to the innermost cause
                    // prints the real reason.
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    System.out.println("stopped opening " + next.getComponent().getClassName() + ": " + cause);
                    break;
                }
            } else {
                settle();
            }
        }
        System.out.println("screen " + activity.getClass().getName());
        View content = activity.findViewById(android.R.id.content);
        print(content, "  ");
        // At least 1x1, since createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote " + png.getAbsolutePath());
    }

    private static Activity build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts, resumes and shows the activity before the looper is settled.
        Activity activity = Robolectric.buildActivity(clazz, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets work started on other threads (backend calls, image loads) post back and show. */
    private static void settle() {
        // Idles once, then sleeps and idles 15 times at 100 ms each, about 1.5 s in all; an
        // interrupt ends the waiting early.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            // A view that is not visible is skipped together with its whole subtree.
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // Ids that are not resource entries make getResourceEntryName throw, so the plain
                // number is printed instead.
                id = String.valueOf(view.getId());
            }
        }
        // Any TextView subclass, such as a Button, also prints its text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
