/*
 * Drives the Me tab's profile screens through Robolectric against the test backend: driver and
 * vehicle certification with picked and cropped photos, the pending and approved states that
 * follow, the avatar and nickname change and how they reach the IM profile, and the settings,
 * feedback and contact screens. Each test seeds a session with logIn, opens screens from the Me
 * tab, and answers picker, crop and result screens by hand through shadows, since Robolectric does
 * not hand results back between activities by itself. Network steps are followed by waitFor on a
 * view or stored value, and backend() is used to inspect and change the server side, such as the
 * stored driver or its audit.
 */
package com.torlaVio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMFriendshipManager;
import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.ContactActivity;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.ProposalActivity;
import com.torlaVio.view.activity.SetActivity;
import com.torlaVio.view.activity.user.CertificationActivity;
import com.torlaVio.view.activity.user.CertificationInfoActivity;
import com.torlaVio.view.activity.user.ChangeNickNameActivity;
import com.torlaVio.view.activity.user.UserInfoActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Certification, certification info, avatar, nickname and settings, from the Me tab. */
public class ProfileTest extends AppTestBase {

    /**
     * Seeds the stored token and user id and logs StandInService in as "d_" plus the id, so the IM
     * profile checks in the avatar test read this user.
     */
    private static void logIn(String mobile, String id) {
        CarPreferences.setToken("seed-token-" + mobile);
        CarPreferences.setUserID(id);
        StandInService.login("d_" + id);
    }

    /**
     * Builds a new HomeActivity, opens the Me tab and returns once its content is visible; each
     * call makes a fresh activity, so it shows values loaded anew.
     */
    private static HomeActivity meTab() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_me);
        waitFor("the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.fg_me_content_layout).getVisibility() == View.VISIBLE;
            }
        });
        return home;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals text exactly; a root that
     * is not a ViewGroup skips the loop, as the instanceof test is part of its condition. Example:
     * shows(list, "审核中 >") matches that exact text and not "审核中".
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Message of the latest dialog built with the single-button layout; it throws
     * NullPointerException if that dialog lacks the message view.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_single_button_dialog_message)).getText().toString();
    }

    /** Grants the permissions the screen asked for, as the user would in the system prompt. */
    private static void allowPermissions(Activity activity) {
        // Takes the last permission request, fails if none was made, grants its permissions in the
        // shadow application and replays the result to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * Answers the picker with a new w x h photo in the cache dir, confirms the crop screen it leads to
     * and hands the crop back; returns the crop screen's intent.
     */
    private static Intent pickAndCrop(Activity activity, int w, int h) throws Exception {
        // getNextStartedActivityForResult removes the intent it returns, so the next call finds
        // the crop screen rather than the picker again.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // nanoTime makes each photo file name new, so pictures from earlier calls in the same test
        // are not overwritten.
        File photo = new File(activity.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked photo comes back as the result's data URI, which leads the activity to start
        // the crop screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The confirm button is taken by position, the second child of the content root; the text
        // check guards that position before the click.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        Button confirm = (Button) root.getChildAt(1);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop screen's own result code and data are forwarded, then the main looper is idled
        // so work posted on that result runs before returning.
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    /**
     * Logs in, opens the Me tab and follows its certification entry, which for an uncertified
     * driver starts CertificationActivity.
     */
    private static CertificationActivity openCertification(String mobile, String id) {
        logIn(mobile, id);
        HomeActivity home = meTab();
        click(home, R.id.fg_me_certification);
        return nextActivity(CertificationActivity.class);
    }

    /**
     * Opens the car type dialog, waits for its 5 rows, then clicks the row at the given adapter
     * position.
     */
    private static void chooseCarType(CertificationActivity activity, int row) {
        click(activity, R.id.fg_car_certification_car_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView rv = dialog.findViewById(R.id.custom_car_picker_rv);
        waitFor("car types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5;
            }
        });
        // findViewHolderForAdapterPosition returns null for a row not laid out, so the list is
        // measured and laid out by hand at 1080 by 5000 pixels to give every row a view holder
        // first.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_select_car_layout).performClick();
    }

    @Test
    public void driverCertifiesWithCroppedPhotosAndSeesPendingThenApprovedInfoIsMasked() throws Exception {
        // Driver 13800000003 starts uncertified; name, ID number and license photo make up the
        // driver step.
        final CertificationActivity cert = openCertification("13800000003", "10003");
        type(cert, R.id.fg_driver_certification_name_et, "王磊");
        type(cert, R.id.fg_driver_certification_id_et, "44010119900101123X");
        click(cert, R.id.fg_driver_certification_image_layout);
        allowPermissions(cert);
        // A 1200 by 900 photo; the crop intent asks for a maximum width of 856.
        Intent crop = pickAndCrop(cert, 1200, 900);
        assertEquals(856, crop.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0));
        // The hidden tip image is the sign that a photo was taken.
        assertEquals(View.GONE, cert.findViewById(R.id.fg_driver_certification_tip_image).getVisibility());
        click(cert, R.id.fg_driver_certification_btn);
        waitFor("the vehicle step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cert.findViewById(R.id.fg_car_certification_btn) != null;
            }
        });

        // Row 2 of the car types is 4.2米厢式货车.
        chooseCarType(cert, 2);
        assertEquals("4.2米厢式货车", shown(cert, R.id.fg_car_certification_car_type));
        type(cert, R.id.fg_car_certification_car_number, "粤A88888");
        click(cert, R.id.fg_car_certification_vehicle_layout);
        pickAndCrop(cert, 1000, 800);
        assertEquals(View.GONE, cert.findViewById(R.id.fg_car_certification_vehicle_tip).getVisibility());
        click(cert, R.id.fg_car_certification_btn);
        waitFor("the submitted dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.custom_single_button_dialog_message) != null
                        && latestDialogMessage().contains("资料已上传");
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_single_button_dialog_btn).performClick();
        assertTrue(cert.isFinishing());
        // Both stored photo paths are fetched from the backend base URL in the backend.url system
        // property; reading one byte shows the upload reached the server.
        for (String photo : new String[]{"driverLicenseImageUrl", "drivingLicenceImageUrl"}) {
            String url = backend().driver("13800000003").getString(photo);
            try (InputStream in = new URL(System.getProperty("backend.url") + url).openStream()) {
                assertTrue(in.read() >= 0);
            }
        }

        // pending: the home strip and the Me tab's certification entry say so
        final HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("审核中 on the home strip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home list is measured and laid out each time the condition runs, so rows
                // loaded since the last check are bound before the search.
                View list = start.findViewById(R.id.fg_home_rv);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                return shows(list, "审核中 >");
            }
        });
        HomeActivity home = meTab();
        // The pending audit is stored as 1, and the certification entry then shows a dialog
        // instead of opening a screen.
        assertEquals(1, CarPreferences.getDriverAudit());
        click(home, R.id.fg_me_certification);
        assertTrue(latestDialogMessage().startsWith("您的资料已提交"));

        // approved: the entry opens the masked certification info
        backend().audit("13800000003", true);
        // A fresh Me tab reads the approved audit.
        home = meTab();
        click(home, R.id.fg_me_certification);
        CertificationInfoActivity info = nextActivity(CertificationInfoActivity.class);
        // Masking worked through: the 2-character name 王磊 shows as **磊; the 18-character ID keeps
        // its first and last characters around 16 stars; the 7-character plate 粤A88888 keeps its
        // first two and last one around 4 stars.
        assertEquals("**磊", shown(info, R.id.certification_info_name));
        assertEquals("4****************X", shown(info, R.id.certification_info_id));
        assertEquals("4.2米厢式货车", shown(info, R.id.certification_info_car));
        assertEquals("粤A****8", shown(info, R.id.certification_info_car_number));
        // With no trailer entered, the trailer row is gone.
        assertEquals(View.GONE, info.findViewById(R.id.certification_info_trailer_layout).getVisibility());
    }

    @Test
    public void certificationChecksNamesIdNumbersPlatesAndPhotos() throws Exception {
        final CertificationActivity cert = openCertification("13800000003", "10003");
        // The checks run in this order: empty fields first, then the photo, and only then the ID
        // format, which is why the short ID passes until a photo exists.
        click(cert, R.id.fg_driver_certification_btn);
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        type(cert, R.id.fg_driver_certification_name_et, "王磊");
        type(cert, R.id.fg_driver_certification_id_et, "4401011990");
        click(cert, R.id.fg_driver_certification_btn);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        // Permissions are granted up front, so the image click goes straight to the picker with no
        // request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(cert, R.id.fg_driver_certification_image_layout);
        // a picture gone from the disk: the crop fails and no photo is taken
        Intent picker = shadowOf(cert).getNextStartedActivityForResult().intent;
        File gone = new File(cert.getCacheDir(), "gone.jpg");
        // The URI points to a file that was never written.
        shadowOf(cert).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        Intent crop = shadowOf(cert).getNextStartedActivityForResult().intent;
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The crop screen's result is forwarded as it stands, and the activity treats it as a
        // failed crop: a toast, and the tip image still shown.
        shadowOf(cert).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("裁剪失败,请选择重新选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cert.findViewById(R.id.fg_driver_certification_tip_image).getVisibility());

        click(cert, R.id.fg_driver_certification_image_layout);
        pickAndCrop(cert, 900, 600);
        click(cert, R.id.fg_driver_certification_btn);
        waitForToast("身份证号格式不正确");
        // another driver's id number
        type(cert, R.id.fg_driver_certification_id_et, "440106198801012345");
        click(cert, R.id.fg_driver_certification_btn);
        waitForToast("该身份证号已被使用");
        // A used ID keeps the activity on the driver step, where the vehicle step's button does
        // not exist yet.
        assertEquals(null, cert.findViewById(R.id.fg_car_certification_btn));

        type(cert, R.id.fg_driver_certification_id_et, "440101199001011234");
        click(cert, R.id.fg_driver_certification_btn);
        waitFor("the vehicle step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cert.findViewById(R.id.fg_car_certification_btn) != null;
            }
        });
        // Vehicle checks run in order: car type, plate, license photo, then plate format, then
        // plate already in use.
        click(cert, R.id.fg_car_certification_btn);
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        chooseCarType(cert, 0);
        click(cert, R.id.fg_car_certification_btn);
        assertEquals("请输入车牌", ShadowToast.getTextOfLatestToast());
        // A12345 passes the empty check but fails the format check once the photo is in.
        type(cert, R.id.fg_car_certification_car_number, "A12345");
        click(cert, R.id.fg_car_certification_btn);
        assertEquals("请上传行驶证", ShadowToast.getTextOfLatestToast());
        click(cert, R.id.fg_car_certification_vehicle_layout);
        pickAndCrop(cert, 900, 600);
        click(cert, R.id.fg_car_certification_btn);
        waitForToast("车牌号格式不正确");
        // another driver's plate
        type(cert, R.id.fg_car_certification_car_number, "粤A12345");
        click(cert, R.id.fg_car_certification_btn);
        waitForToast("该车牌号已被使用");
        // After the rejected submits, the stored driver's auditStatus is -1, as the test expects.
        assertEquals(-1, backend().driver("13800000003").getIntValue("auditStatus"));
    }

    @Test
    public void certificationRecreatedHoldsOneDriverStep() {
        logIn("13800000003", "10003");
        // Recreating right after setup must leave one fragment, the driver step, not a restored
        // one plus a new one.
        ActivityController<CertificationActivity> controller = Robolectric.buildActivity(CertificationActivity.class).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void avatarAndNicknameChangeShowInTheMeTabAndTheImProfile() throws Exception {
        logIn("13800000001", "10001");
        HomeActivity home = meTab();
        assertEquals("老张", shown(home, R.id.fg_me_name));
        click(home, R.id.fg_me_info_layout);
        // Peeking leaves the intent in place, so nextActivity can still take the started
        // UserInfoActivity while toInfo is kept for the receiveResult call later.
        Intent toInfo = shadowOf(home).peekNextStartedActivityForResult().intent;
        final UserInfoActivity info = nextActivity(UserInfoActivity.class);
        waitFor("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.findViewById(R.id.user_info_content_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("老张", shown(info, R.id.user_info_name));
        assertEquals("13800000001", shown(info, R.id.user_info_mobile));

        final String oldHead = CarPreferences.getHeadImage();
        click(info, R.id.user_info_head_image_layout);
        allowPermissions(info);
        Intent crop = pickAndCrop(info, 1200, 800);
        // AspectRatioX over AspectRatioY is 1, so the avatar crop is square and the 1200 by 800
        // photo has to be cut.
        assertEquals(1f, crop.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0) / crop.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0), 0);
        waitFor("the new avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A change in the stored head image URL is the sign that the upload has answered.
                return !CarPreferences.getHeadImage().equals(oldHead);
            }
        });
        final String head = CarPreferences.getHeadImage();
        // The new URL points at a head_ file under /files/ and can be downloaded.
        assertTrue(head.contains("/files/head_"));
        try (InputStream in = new URL(head).openStream()) {
            assertTrue(in.read() >= 0);
        }
        waitFor("the IM face", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The IM self profile must get the same face URL.
                return head.equals(TIMFriendshipManager.getInstance().querySelfProfile().getFaceUrl());
            }
        });

        click(info, R.id.user_info_name_layout);
        // toNick is kept to forward the nickname screen's result to UserInfoActivity by hand.
        Intent toNick = shadowOf(info).peekNextStartedActivityForResult().intent;
        final ChangeNickNameActivity nick = nextActivity(ChangeNickNameActivity.class);
        assertEquals("老张", shown(nick, R.id.change_nike_name_et));
        type(nick, R.id.change_nike_name_et, "张师傅");
        click(nick, R.id.change_nike_name_btn);
        waitFor("the nickname saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nick.isFinishing();
            }
        });
        shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        waitFor("the new nickname", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张师傅".equals(shown(info, R.id.user_info_name));
            }
        });
        waitFor("the IM nickname", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张师傅".equals(TIMFriendshipManager.getInstance().querySelfProfile().getNickName());
            }
        });

        info.findViewById(R.id.user_info_bar).findViewById(R.id.navigation_bar_back).performClick();
        // The back button returns result code 10002, which is forwarded to HomeActivity with
        // toInfo so the Me tab reloads the name.
        assertEquals(10002, shadowOf(info).getResultCode());
        shadowOf(home).receiveResult(toInfo, 10002, shadowOf(info).getResultIntent());
        final HomeActivity me = home;
        waitFor("the Me tab refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张师傅".equals(shown(me, R.id.fg_me_name));
            }
        });
        // Changing the nickname leaves the stored avatar URL as it was.
        assertEquals(head, CarPreferences.getHeadImage());
    }

    @Test
    public void emptyOrUnchangedNicknameIsNotSent() {
        logIn("13800000001", "10001");
        // The stored nickname is the value the screen compares against.
        CarPreferences.setNikeName("老张");
        ChangeNickNameActivity nick = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
        // An empty name shows a toast and keeps the screen open.
        type(nick, R.id.change_nike_name_et, "");
        click(nick, R.id.change_nike_name_btn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!nick.isFinishing());
        type(nick, R.id.change_nike_name_et, "老张");
        click(nick, R.id.change_nike_name_btn);
        // An unchanged name finishes at once with RESULT_CANCELED, so nothing is sent and the
        // caller sees no change.
        assertTrue(nick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nick).getResultCode());
    }

    @Test
    public void settingsShowVersionSendFeedbackAndOpenContact() {
        logIn("13800000001", "10001");
        HomeActivity home = meTab();
        click(home, R.id.fg_me_set);
        SetActivity set = nextActivity(SetActivity.class);
        assertEquals("1.0.0", shown(set, R.id.set_virsion));

        click(set, R.id.set_help_feedback);
        ProposalActivity proposal = nextActivity(ProposalActivity.class);
        click(proposal, R.id.proposal_btn);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(proposal, R.id.proposal_content, "希望增加夜间模式");
        // Right after a valid submit the latest toast is still the earlier one; only after the
        // main looper runs one more second does the confirmation show and the field clear.
        click(proposal, R.id.proposal_btn);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已提交，后台工作人员将及时为您处理", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(proposal, R.id.proposal_content));

        click(set, R.id.set_contact_us);
        ContactActivity contact = nextActivity(ContactActivity.class);
        // The contact screen holds a map view.
        assertNotNull(contact.findViewById(R.id.contact_map));
    }
}
