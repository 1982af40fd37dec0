package com.norrerio.snapshot;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.loopj.android.http.PersistentCookieStore;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.db.PicturesDBManager;
import com.norrerio.snapshot.fragments.GalleryGridFragment;
import com.norrerio.snapshot.utils.PrefsUtils;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.SnapshotServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server replacement from stubs/server, started once
 * on a loopback port that snapshot.baseUrl names before the app's requests are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SnapshotServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            File dataDir = Files.createTempDirectory("snapshot-server").toFile();
            server = new SnapshotServer(dataDir, new File("stubs/server/booths.json"));
            System.setProperty("snapshot.baseUrl", server.getBaseUrl());
        }
    }

    /**
     * The app's one HTTP client outlives each test's Application, so each test starts it with an
     * empty cookie store of its own.
     */
    @Before
    public void clearCookies() {
        SnapshotApp.getInstance().getHttpClient().setCookieStore(new PersistentCookieStore(SnapshotApp.getContext()));
    }

    protected static PicturesDBManager db() {
        return SnapshotApp.getInstance().getDBManager();
    }

    protected static GalleryGridFragment galleryOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryGridFragment) {
                return (GalleryGridFragment) fragment;
            }
        }
        throw new AssertionError("no gallery tab");
    }

    /**
     * Gives the app a server session of user, as a login would, and marks it logged in.
     */
    protected static void logInAs(String user) {
        PersistentCookieStore cookies = new PersistentCookieStore(SnapshotApp.getContext());
        BasicClientCookie cookie = new BasicClientCookie("SESSION", server.newSession(user));
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        cookies.addCookie(cookie);
        SnapshotApp.getInstance().getHttpClient().setCookieStore(cookies);
        PrefsUtils.setLogged();
    }

    /**
     * Lays out external storage as on a device: the public folders inside it and the camera's
     * folder there. FileProvider keeps its roots from the first use, which another test's
     * storage made, so they are dropped.
     */
    protected static void deviceStorage() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        new File(dcim, "Camera").mkdirs();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * A small JPEG, as a booth or a camera would make.
     */
    protected static byte[] jpeg() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(70, 90, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    /**
     * Runs the main looper until condition holds: the HTTP client, image loader and AsyncTasks
     * answer from threads of their own.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
