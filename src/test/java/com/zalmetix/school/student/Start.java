package com.zalmetix.school.student;

import android.app.Activity;

import com.zalmetix.library.common.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app under Robolectric from the launcher intent, answers the first-run
 * download dialog, and prints the screen it reaches with a PNG of it under target/.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch();
        System.out.println("Started: " + splash.getClass().getSimpleName());

        Activity dialog = driver.nextFor(splash);
        System.out.println("First run: " + dialog.getIntent().getAction());
        dialog.finish();
        driver.returnResult(dialog, splash);
        driver.waitSplash();

        Activity screen = driver.next();
        String fragment = ((BaseActivity) screen).getContentFragment().getClass().getSimpleName();
        File png = new File("target/start.png");
        driver.savePng(screen, png);
        System.out.println("Reached: " + fragment + " in " + screen.getClass().getSimpleName()
                + "; picture: " + png.getAbsolutePath());
    }
}
