/*
 * Drives the real StartActivity under Robolectric through its start paths and checks where each
 * one lands. The paths are: first run with the privacy dialog, permission grant, guide and login;
 * a later start with a stored token reaching HomeActivity; an announced update whose dialog starts
 * a DownloadManager request; failed or removed downloads; and an older announced version.
 * startWithUpdate and startDownload share the setup of an update announced by the backend, while
 * the waiting helpers come from AppTestBase.
 */
package com.torlaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.GuideActivity;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.StartActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.Callable;

/** Starting the app, updating it and the first-run guide: all through the real StartActivity. */
public class StartFlowTest extends AppTestBase {

    /**
     * These are the permissions the tests grant, either before launch or in answer to the app's
     * request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private static void useWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active network that ConnectivityManager reports.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstRunAgreesPrivacyGrantsPermissionsThenGuideLeadsToLogin() {
        useWifi();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // The @Before reset leaves first start on, so the privacy dialog is the latest dialog
        // right after setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView text = privacy.findViewById(R.id.privacy_tv);
        assertTrue(text.getText().toString().contains("《隐私政策》"));
        privacy.findViewById(R.id.privacy_agree).performClick();

        // the permissions are asked for; the user grants them
        assertNotNull(shadowOf(start).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission is
        // reported as granted.
        int[] granted = new int[PERMISSIONS.length];
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode, PERMISSIONS, granted);

        GuideActivity guide = nextActivity(GuideActivity.class);
        click(guide, R.id.guide_skip);
        // Skipping the guide has already cleared the first-start flag before the login screen is
        // awaited.
        assertFalse(CarPreferences.getIsFirstStart());
        nextActivity(PhoneLoginActivity.class);
    }

    @Test
    public void laterStartWithStoredTokenCountsDownToHome() {
        // First start turned off, plus a stored token and user id, make this a later start;
        // permissions are granted before launch.
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final TextView timer = start.findViewById(R.id.start_timer);
        waitFor("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the timer text ends with "s跳过", meaning the countdown is showing,
                // and then expects HomeActivity.
                return timer.getText().toString().endsWith("s跳过");
            }
        });
        nextActivity(HomeActivity.class);
    }

    @Test
    public void newerVersionShowsUpdateTextAndDownloadsTheApk() {
        // 9.9.9 is above the installed version, so the update dialog must appear.
        Dialog update = startWithUpdate("9.9.9");
        String desc = ((TextView) update.findViewById(R.id.dialog_update_info_content)).getText().toString();
        // The description must show line breaks and no semicolons in the dialog.
        assertTrue(desc.contains("\n"));
        assertFalse(desc.contains(";"));
        update.findViewById(R.id.dialog_update_info_download).performClick();

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("下载中", ((TextView) progress.findViewById(R.id.dialog_update_btn)).getText().toString());
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        // There must be exactly one DownloadManager request, for an .apk on the loopback backend.
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = shadow.getRequest(0);
        assertNotNull(request);
        assertTrue(shadowOf(request).getUri().toString().startsWith("http://127.0.0.1:"));
        assertTrue(shadowOf(request).getUri().toString().endsWith(".apk"));
    }

    /** Starts the app with version announced as the server's; returns the update dialog once it shows. */
    private static Dialog startWithUpdate(String version) {
        backend().setUpgradeVersion(version);
        CarPreferences.setIsFirstStart(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Makes the package manager report that the app may request package installs.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The download button tells the update dialog apart from any other dialog that
                // might be showing.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_update_info_download) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the app with a newer version announced and taps download; returns the progress dialog. */
    private static Dialog startDownload() {
        startWithUpdate("9.9.9").findViewById(R.id.dialog_update_info_download).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void failedOrRemovedDownloadClosesTheProgressAndSaysSoOnce() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // an earlier download takes id 0, as a device's ids start above it
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.apk")));

        // startDownload's request becomes index 1 in the shadow, and that is the one marked as
        // failed.
        Dialog progress = startDownload();
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        // Moving the main looper's clock forward a second runs the work posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        // There is one toast for the failure.
        assertEquals(1, ShadowToast.shownToastCount());

        progress = startDownload();
        // remove(2) drops the second startDownload's request, which must also close its progress
        // dialog.
        dm.remove(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        // The count rising by exactly one shows that the second failure is reported once.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("下载失败,请稍再试", ShadowToast.getTextOfLatestToast());
    }

    /** Versions compare part by part: 2.0 is newer than the installed 1.0.0, 0.10.1 is older. */
    @Test
    public void versionPartsCompareAsNumbers() {
        // Only the update dialog is awaited here. The rest of the test reuses the permissions
        // granted and the first-start flag set by this call.
        startWithUpdate("2.0");

        backend().setUpgradeVersion("0.10.1");
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        // With 0.10.1 announced, no update dialog holds up the start, and the stored token leads
        // to HomeActivity.
        Robolectric.buildActivity(StartActivity.class).setup();
        nextActivity(HomeActivity.class);
    }
}
