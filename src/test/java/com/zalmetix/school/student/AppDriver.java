package com.zalmetix.school.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.library.common.service.NativeWrappingService;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.service.NativeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: runs the app under Robolectric as Android would join it. Robolectric records the
 * services and activities the app starts; this starts them.
 */
public class AppDriver
{
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<NativeService> service;

    /** Opens the launcher's activity from the manifest's MAIN/LAUNCHER intent. */
    public Activity launch()
    {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launcher);
        startServices();
        return splash;
    }

    /** Creates each service the app asked to start. */
    public void startServices()
    {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            if (service == null || NativeService.getInstance() == null || !NativeService.isRunning())
            {
                service = Robolectric.buildService(NativeService.class, intent).create().startCommand(0, 1);
            }
        }
        idle();
    }

    /** Stops the service as Android does after stopSelf. */
    public void stopService()
    {
        if (service != null && shadowOf(service.get()).isStoppedBySelf())
        {
            service.destroy();
        }
        idle();
    }

    /** Stops the service if it runs, as the app's own stop does; call it after each test. */
    public void shutdown()
    {
        if (NativeService.isRunning())
        {
            NativeWrappingService.requestStop(new NativeWrappingService.StopListener()
            {
                @Override
                public void onStopped()
                {
                }
            });
            stopService();
        }
    }

    /** Writes the auto sign-in settings the core keeps for the process, as a previous run would have saved them. */
    public void setAutoSignIn(boolean on)
    {
        CoreModImpl store = new CoreModImpl(app.getFilesDir().getPath());
        store.setConfigBool("General", "SignInToFixedRoom", on);
        store.setConfigInt("General", "RoomMode", on ? 1 : 0);
        store.setConfigString("General", "FixedRoom", on ? "Room 7" : "");
        store.setConfigBool("General", "LaunchAtStartup", on);
    }

    /** Tag map for the core stand-in's tutor side: tag, value, tag, value... */
    public static Map<Integer, Object> tags(Object... pairs)
    {
        Map<Integer, Object> tags = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
        {
            tags.put((Integer) pairs[i], pairs[i + 1]);
        }
        return tags;
    }

    public CoreModImpl core()
    {
        return (CoreModImpl) NativeService.getInstance().getCoreMod();
    }

    public void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the splash screen's one-second timer run out. */
    public void waitSplash()
    {
        for (int i = 0; i < 30; i++)
        {
            idle();
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
        idle();
    }

    /** Opens the next activity that anything in the app started, or null. */
    public Activity next()
    {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Opens the next activity started, as seen from the given activity (Robolectric keeps one list for the app), or null. */
    public Activity nextFor(Activity from)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent)
    {
        try
        {
            ComponentName component = intent.getComponent();
            if (component == null)
            {
                component = intent.resolveActivity(app.getPackageManager());
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller.get();
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Hands an activity's result back to the activity that asked for it. */
    public void returnResult(Activity from, Activity to)
    {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    public void savePng(Activity activity, File file) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
