/*
 * Robolectric tests that drive MyActivity through UnityHost as Unity would. Each host.call string
 * names a public activity method and its comma-separated arguments, or a "result" or "tap" from
 * the player. It returns only after background work and the main looper are idle, so callbacks
 * posted by the stub libraries have already run. The tests then read what the activity did from
 * log lines (mainly under the UnitySendMessage tag), from Robolectric shadows, and from private
 * fields through ReflectionHelpers. The @Before method resets static flags, launches the activity
 * and calls init_google before each test's own calls.
 */
package bubble.shooter.bunny.pop.panda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    private final UnityHost host = new UnityHost();
    private MyActivity activity;

    @Before
    public void start() throws Exception {
        // A new process: the activity's static consent state and the store's answer start afresh.
        MyActivity.isEea = "0";
        MyActivity.nonPersonal = 0;
        BillingClient.userPays = false;
        activity = host.start();
        // Every expected message below starts with "Main.OnNative:", the two names passed here, so
        // each test's message checks rest on this call.
        host.call("init_google,Main,OnNative");
    }

    /**
     * Returns the message text of every log line under the tag so far, oldest first, so comparing
     * whole lists also checks order and count.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Writes a 4x4 JPEG at quality 90 over the given file and returns that same file, so one call
     * both makes the image and names it.
     */
    private static File writeImage(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Messages the activity sent to Unity, each in the form "Object.Method: message", read from
     * the log under the tag UnitySendMessage.
     */
    private static List<String> sent() {
        return logged("UnitySendMessage");
    }

    @Test
    public void advertisingIdComesFromTheBackgroundTask() throws Exception {
        // host.call waits for the background executor before returning, so the id task has
        // finished and GetGAID matches what AdvertisingIdClient gives directly.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), host.call("GetGAID"));
    }

    @Test
    public void unpaidBuyFailsInTheBillingFlow() throws Exception {
        // With userPays false the billing stub answers the flow with USER_CANCELED, so the only
        // message is the buy error.
        host.call("cmd_google,buy,coins_100 1");
        assertEquals(List.of("Main.OnNative: buy_err Buy1"), sent());
    }

    @Test
    public void paidBuyIsConsumedAndReported() throws Exception {
        BillingClient.userPays = true;
        host.call("cmd_google,buy,coins_100 1");
        // The message is split on spaces into the prefix, buy_rst, the code 0, the order id, the
        // purchase json and one more part; the stub's json holds no spaces, so it stays a single
        // part.
        String[] message = sent().get(0).split(" ");
        assertEquals(6, message.length);
        assertEquals("buy_rst", message[1]);
        assertEquals("0", message[2]);
        // The json's orderId must equal the id sent on its own, which ties both parts to one
        // purchase.
        assertTrue(message[4].contains("\"orderId\":\"" + message[3] + "\""));
        assertTrue(message[4].contains("\"productId\":\"coins_100\""));
        // The stub's isReady turns false only in endConnection, so this shows the activity closed
        // its billing connection after consuming.
        assertFalse(((BillingClient) ReflectionHelpers.getField(activity, "mBillingClient")).isReady());
    }

    @Test
    public void localeTellsChinaFromOtherChineseAndOtherLanguages() throws Exception {
        // Each row gives resource qualifiers, the expected isCN and the expected lang; mainland
        // Chinese, Taiwan Chinese and English give three distinct lang codes.
        String[][] cases = {{"zh-rCN", "1", "2"}, {"zh-rTW", "0", "3"}, {"en-rUS", "0", "1"}};
        for (String[] locale : cases) {
            RuntimeEnvironment.setQualifiers(locale[0]);
            // toString lets one check hold whatever type the method returns, and the locale passed
            // as the message names the failing row.
            assertEquals(locale[0], locale[1], host.call("cmd_google,isCN,").toString());
            assertEquals(locale[0], locale[2], host.call("cmd_google,lang,").toString());
        }
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideTheEeaAdsArePersonalized() throws Exception {
        // Starting from 1 shows that the check outside the EEA resets npa to 0, rather than just
        // leaving it alone.
        MyActivity.nonPersonal = 1;
        host.call("CheckForConsent");
        assertEquals(List.of("Main.OnNative: eea 0"), sent());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, host.call("cmd_google,npa,"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheFormsChoiceSetsNpa() throws Exception {
        host.call("CheckForConsent");
        assertEquals(List.of("Main.OnNative: eea 1"), sent());
        // The stub form is a plain dialog; this taps its negative button, which stores
        // NON_PERSONALIZED and tells the form's listener.
        host.call("tap,Non-personalized ads");
        assertEquals(1, host.call("cmd_google,npa,"));

        // Clearing the static and checking again still gives 1, so npa is rebuilt from the stored
        // consent status and not kept only in the field.
        MyActivity.nonPersonal = 0;
        host.call("CheckForConsent");
        assertEquals(1, host.call("cmd_google,npa,"));

        // ShowGDPR reopens the form, and choosing the positive button sets npa back to 0.
        host.call("ShowGDPR");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.call("tap,Personalized ads");
        assertEquals(0, host.call("cmd_google,npa,"));
    }

    @Test
    @Config(qualifiers = "w411dp")
    public void bannerSizeFollowsTheScreenWidth() throws Exception {
        // The qualifier sets the screen width to 411dp and the banner width follows it; 64 is the
        // height expected at that width.
        assertEquals(411, host.call("cmd_google,getADWidth,"));
        assertEquals(64, host.call("cmd_google,getADHeight,"));
    }

    @Test
    public void bannerLoadsAtTheBottomCentreShowsAndCloses() throws Exception {
        host.call("AdmobInit,app1,2");
        host.call("AdmobRequestBanner,unit1,0");
        // The stub ad loads at once, so onAdLoaded is reported within this same call.
        assertEquals(List.of("Main.OnNative: admob_banner onAdLoaded"), sent());
        AdView banner = ReflectionHelpers.getField(activity, "mAdView");
        // The banner is placed in the activity's content frame, at the bottom and centred
        // horizontally.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        host.call("AdmobShowBanner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Closing hides the banner, detaches it and clears the field, so the next request builds a
        // new one.
        host.call("AdmobCloseBanner");
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getParent());
        assertNull(ReflectionHelpers.getField(activity, "mAdView"));
        host.call("AdmobRequestBanner,unit1,0");
        // Two children: the one view the content holds anyway (the failed-request test counts 1)
        // plus the new banner, which shows the closed banner was not left behind.
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void bannerWithoutAdUnitFailsAndLeavesNone() throws Exception {
        host.call("AdmobInit,app1,2");
        // The empty middle argument is an empty ad unit id. The request fails with code 1 and adds
        // no view.
        host.call("AdmobRequestBanner,,0");
        assertEquals(List.of("Main.OnNative: admob_banner onAdFailedToLoad 1"), sent());
        assertNull(ReflectionHelpers.getField(activity, "mAdView"));
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void interstitialLoadsOpensAndCloses() throws Exception {
        host.call("AdmobInit,app1,2");
        host.call("AdmobRequestInters,unit2,1");
        host.call("AdmobShowInters");
        // All three callbacks arrive within the two calls, in this order.
        assertEquals(List.of("Main.OnNative: admob_inters onAdLoaded", "Main.OnNative: admob_inters onAdOpened",
                "Main.OnNative: admob_inters onAdClosed"), sent());
    }

    @Test
    public void rewardedSlotsLoadOnceRewardAndLoadAgain() throws Exception {
        host.call("AdmobInit,app1,2");
        host.call("AdmobRequestReward,unit3,0");
        host.call("AdmobShowReward");
        // A shown reward sends loaded, opened, the reward "coins 1" and closed, in this order.
        assertEquals(List.of("Main.OnNative: admob_reward onRewardedVideoAdLoaded",
                "Main.OnNative: admob_reward onRewardedVideoAdOpened", "Main.OnNative: admob_reward onRewarded coins 1",
                "Main.OnNative: admob_reward onRewardedVideoAdClosed"), sent());
        assertArrayEquals(new int[] {1, 1}, ReflectionHelpers.getField(activity, "mRewardStatus"));
    }

    @Test
    public void rewardedWithoutAdUnitFailsOnce() throws Exception {
        host.call("AdmobInit,app1,2");
        host.call("AdmobRequestReward,,0");
        assertEquals(List.of("Main.OnNative: admob_reward onRewardedVideoAdFailedToLoad 1"), sent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryGetsTheImageAndItsMediaScanButNotAMissingFile() throws Exception {
        // The first file is written into the cache dir; the second path never exists.
        File image = writeImage(new File(activity.getCacheDir(), "shot.jpg"));
        host.call("save_into_gallery," + image);
        host.call("save_into_gallery," + new File(activity.getCacheDir(), "missing.jpg"));
        // The first insert goes to the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // There is exactly one scan broadcast, for the written file, so the missing file sends
        // none.
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(image), broadcasts.get(0).getData());
    }

    @Test
    public void pickedPhotoIsCroppedIntoHeadJpgAndDecoded() throws Exception {
        // OpenPhoto starts a pick for any image type, and answering RESULT_CANCELED (0) reports
        // "head fail" to Unity.
        host.call("OpenPhoto,Main");
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        host.call("result,0");
        assertEquals(List.of("Main.OnNative: head fail"), sent());

        host.call("OpenPhoto,Main");
        // RESULT_OK (-1) with the picked content uri starts a crop of that uri, whose output is
        // head.jpg in the app's external files dir.
        host.call("result,-1,content://media/external/images/media/7");
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        File head = new File(activity.getExternalFilesDir(null), "head.jpg");
        assertEquals(Uri.fromFile(head), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The crop's output file is made here before its result arrives, and that final result
        // without data adds exactly one log line under the Unity tag.
        writeImage(head);
        int logged = logged("Unity").size();
        host.call("result,-1");
        assertEquals(logged + 1, logged("Unity").size());
    }

    @Test
    public void pseudoIdIsTheSameUuidFromTheBuildFields() throws Exception {
        Object id = host.call("GetUniquePsuedoID");
        // Parsing the id and printing it back gives the same string, so the id is a canonical
        // UUID.
        assertEquals(id, UUID.fromString(id.toString()).toString());
        assertEquals(id, host.call("GetUniquePsuedoID"));
        // The id is stable across calls but changes with Build.BRAND, so it depends on that field.
        ShadowBuild.setBrand(Build.BRAND + "1");
        assertNotEquals(id, host.call("GetUniquePsuedoID"));
    }

    @Test
    public void backKeyQuitsThePlayerAndFinishes() throws Exception {
        // onBackPressed logs "quit" under the UnityPlayer tag and leaves the activity finishing.
        host.call("onBackPressed");
        assertEquals(List.of("quit"), logged("UnityPlayer"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookEventsAreLoggedWithTheirValues() throws Exception {
        host.call("FB_logAchieveLevelEvent,12");
        host.call("FB_logAdClickEvent,banner");
        host.call("FB_logAdImpressionEvent,reward");
        // The Facebook stub writes each event as its name followed by key=value pairs under
        // AppEvents; the level event uses the SDK's constant names.
        assertEquals(List.of("fb_mobile_level_achieved fb_level=12", "AdClick ad_type=banner",
                "AdImpression ad_type=reward"), logged("AppEvents"));
    }
}
