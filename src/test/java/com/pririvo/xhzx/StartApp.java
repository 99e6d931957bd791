package com.pririvo.xhzx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import server.VersionServer;

/**
 * The app's start on its host here: the manifest's application and launcher activity against
 * the stand-in backend; prints the screen on top and the texts it shows.
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        VersionServer server = new VersionServer(VersionServer.PORT, Paths.get(VersionServer.DATA));
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            System.out.println("texts: " + texts(activity.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("dialog: " + texts(dialog));
        } finally {
            server.stop();
        }
    }
}
