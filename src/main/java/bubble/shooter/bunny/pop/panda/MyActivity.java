/*
 * Connects a Unity game to Android services: Google Play in-app purchases of consumable items,
 * AdMob banner, interstitial and rewarded ads, an ad-consent check, the advertising ID, gallery
 * image picking and cropping, locale queries, a device pseudo-ID and app-event logging.
 * Asynchronous results go back to Unity as strings through one target object and method, stored by
 * init_google, so init_google should run before any call that reports back. Each message starts
 * with a channel word such as "buy_rst", "buy_err", "admob_banner", "admob_reward", "eea" or
 * "head" so the receiver can route it. The consent flow writes the static nonPersonal flag, which
 * Unity reads with cmd_google("npa") and passes back into the ad request methods as their
 * nonPersonalized argument. Rewarded ads need AdmobInit first, because it sizes the slot arrays
 * that every rewarded-ad method indexes.
 */
package bubble.shooter.bunny.pop.panda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Unity calls the public methods with strings and ints, and gets results either as return values
 * or later as UnitySendMessage strings. Methods that touch views or ad objects hop onto the UI
 * thread through UnityPlayer.currentActivity.runOnUiThread first.
 */
public class MyActivity extends UnityPlayerActivity {

    /**
     * Log prefix for most log lines here; some ad logs use the literal "TAG" instead.
     */
    private String TAG = "KAP:";

    /**
     * google_porchase
     */
    private String mObjName;
    /**
     * Together with mObjName, names the Unity receiver for every callback; both stay null until
     * init_google sets them.
     */
    private String mMethodName;

    /**
     * A new client is built for each purchase, and every path through the purchase callbacks ends
     * by calling endConnection on it.
     */
    private BillingClient mBillingClient;
    /**
     * Product ID of the purchase in progress; the setup callback reads it to build the SKU query
     * and to pick the matching SKU. A new buy overwrites it.
     */
    private String purchaseID = "";
    /**
     * These three are filled from the purchased item before consuming, and are sent to Unity only
     * after the consume step succeeds.
     */
    private String trxid = "";
    private String purchaseData = "";
    private String purchaseSig = "";

    /**
     * Chain of asynchronous steps: build client, connect, query the SKU, launch the purchase
     * screen, receive onPurchasesUpdated, consume, then report. A failure at any stage sends
     * "buy_err" followed by a stage word and the response code, with no space, so a setup failure
     * with code 3 arrives as "buy_err Setup3".
     */
    private void startGoogleBilling(final String productId) {
        purchaseID = productId;

        mBillingClient = BillingClient.newBuilder(this.getBaseContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Only the first purchase in the list is handled, because both branches of
                        // the loop body break. A purchase not in PURCHASED state, such as a
                        // pending one, is reported as "buy_err State" plus its state and ends the
                        // connection.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    mycallbacktounity("buy_err State" + purchase.getPurchaseState());
                                    mBillingClient.endConnection();
                                    break;
                                }
                                // Saved before consuming because the consume callback only
                                // receives a token, not the purchase details that Unity needs in
                                // "buy_rst".
                                trxid = purchase.getOrderId();
                                purchaseData = purchase.getOriginalJson();
                                purchaseSig = purchase.getSignature();
                                consumeGoogleBilling(purchase.getPurchaseToken());
                                break;
                            }
                        } else {
                            // Covers every non-OK result, including the player cancelling; the
                            // code is appended to "buy_err Buy".
                            mycallbacktounity("buy_err Buy" + billingResult.getResponseCode());
                            mBillingClient.endConnection();
                        }
                    }
                }).enablePendingPurchases().build();

        // A freshly built client is not yet connected, so this branch normally runs and starts the
        // connection.
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // Single-item query for a managed (INAPP) product, so at most the one
                        // requested SKU comes back.
                        List<String> skuList = new ArrayList<>();
                        skuList.add(purchaseID);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                        mBillingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && skuDetailsList != null) {
                                            // Launches the flow only for the SKU equal to
                                            // purchaseID; if none of the returned items match, no
                                            // flow starts and no message is sent to Unity.
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();
                                                if (purchaseID.equals(sku)) {
                                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetails)
                                                            .build();
                                                    // Shows the Play purchase screen over this activity;
                                                    // the outcome arrives later in the
                                                    // PurchasesUpdatedListener set on the builder above.
                                                    mBillingClient.launchBillingFlow(MyActivity.this, flowParams);
                                                    break;
                                                }
                                            }
                                        } else {
                                            mycallbacktounity("buy_err Query" + billingResult.getResponseCode());
                                            mBillingClient.endConnection();
                                        }
                                    }
                                });
                    } else {
                        mycallbacktounity("buy_err Setup" + billingResult.getResponseCode());
                        mBillingClient.endConnection();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped service connection is reported as a failure, and the client is
                    // closed rather than reconnected.
                    mycallbacktounity("buy_err ServiceDisconnected");
                    mBillingClient.endConnection();
                }
            });
        }
    }

    /**
     * Consuming the purchase token lets the same product be bought again. On success Unity gets
     * "buy_rst", the response code, the order ID, the purchase JSON and the signature, joined with
     * single spaces.
     */
    private void consumeGoogleBilling(String token) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mycallbacktounity("buy_rst " +billingResult.getResponseCode()
                            + " " + trxid + " " + purchaseData + " " + purchaseSig);
                } else {
                    mycallbacktounity("buy_err Consume" + billingResult.getResponseCode());
                }
                // Runs after either outcome, so the client built for this purchase is always
                // closed once consumption ends.
                mBillingClient.endConnection();
            }
        });
    }

    /**
     * requestGAID
     */
    private String GAID = "";
    /**
     * The advertising-ID lookup blocks, so it runs in an AsyncTask background thread;
     * onPostExecute then stores the result on the main thread. Until that happens GAID stays "",
     * and it becomes null if the lookup failed.
     */
    private void requestGAID() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try
                {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                }
                catch (IOException e)
                {
                    // Unrecoverable error connecting to Google Play services.
                    e.printStackTrace();

                }
                catch (GooglePlayServicesNotAvailableException e)
                {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                // If any of the three exceptions above was caught, adInfo is still null; getId
                // then throws NullPointerException, which is caught so the method returns null.
                try
                {
                    return adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String adId)
            {
                // Written on the main thread after the background work finishes; GetGAID called
                // before this point returns the initial "".
                GAID = adId;
                Log.d(TAG, "GAID: " + GAID);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started at launch so the ID is usually ready by the time the game asks for it through
        // GetGAID.
        requestGAID();
    }

    /**
     * Photo
     */
    private Uri cropImageUri;
    /**
     * Request codes that tell results apart in onActivityResult: PHOTOZOOM marks the gallery pick,
     * PHOTORESOULT the crop step, and PHOTOGRAPH only logs.
     */
    private static final int PHOTOGRAPH = 1;
    private static final int PHOTOZOOM = 2;
    public final static int PHOTORESOULT = 3;
    /**
     * File name of the crop output, placed in the app-specific external files directory.
     */
    private String headFileName = "head.jpg";

    /**
     * Second and third steps of the image flow started by OpenPhoto: the picked image is sent to a
     * crop activity, and the cropped file is then opened and decoded. resultCode is not examined;
     * only the request code and a null data intent decide the path.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTOGRAPH) {
            Log.i("Unity", "照相完毕");
        } else if (requestCode == PHOTOZOOM) {
            Log.i("Unity", "选取相册图片完毕");
            // Data is null when the picker returns without a selection; Unity is told "head fail"
            // and no crop starts.
            if (data == null) {
                mycallbacktounity("head fail");
                return;
            }
            // Output location for the crop: a file URI under getExternalFilesDir(null), so the
            // cropped image lands at <app external files>/head.jpg.
            cropImageUri = Uri.fromFile(new File(getExternalFilesDir(null), headFileName));
            // Asks the system crop activity for a square (aspect 1:1) crop of the picked image,
            // written to cropImageUri through EXTRA_OUTPUT.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(data.getData(), "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
            startActivityForResult(cropIntent, PHOTORESOULT);
        } else if (requestCode == PHOTORESOULT) {
            // Opens the file the crop step wrote; if it is missing, openInputStream throws
            // FileNotFoundException, which is an IOException and is only logged here.
            try {
                Log.i("Unity", "缩放图片完毕，准备保存Bitmap");
                BitmapFactory.decodeStream(getContentResolver().openInputStream(cropImageUri));
            } catch (IOException e) {
                Log.i("Unity", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //-------------------------------------------------------------------------------
    public void init_google(String objName, String methodName) {
        // Must be called before any method that reports back, because mycallbacktounity uses the
        // object and method names stored here.
        setcallback_google(objName, methodName);
    }

    private void setcallback_google(String objName, String methodName) {
        mObjName = objName;
        mMethodName = methodName;
    }

    /**
     * Single outlet to Unity: every asynchronous result in this class goes to the same object and
     * method as one string.
     */
    private void mycallbacktounity(String msg) {
        UnityPlayer.UnitySendMessage(mObjName, mMethodName, msg);
    }

    /**
     * String-command dispatcher that returns an int. "isCN", "lang", "npa", "getADWidth" and
     * "getADHeight" return computed values; "buy", "restore", "getUUID" and any unknown command
     * fall through to return 1.
     */
    public int cmd_google(String cmd, String value) {
        if (cmd.equals("buy")) {
            // Only the first space-separated token is used as the product ID, so a value of
            // "coins_100 extra" buys "coins_100".
            startGoogleBilling(value.split(" ")[0]);

        } else if (cmd.equals("restore")) {
        } else if (cmd.equals("getUUID")) {
        }else if (cmd.equals("isCN")) {

            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            Log.d(TAG, "isCN: " + language + "-" + country);

            // Returns 1 only for language "zh" with country "CN"; for example zh-TW or en-CN both
            // return 0.
            if (language.equals("zh"))
            {
                if (country.equals("CN"))
                {
                    return 1;
                }
            }
            return 0;
        }else if (cmd.equals("lang")) {

            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();
            Log.d(TAG, "lang: " + language + "-" + country);

            // Returns 2 for zh-CN, 3 for any other zh locale such as zh-HK, and 1 for everything
            // else, such as en-US.
            if (language.equals("zh"))
            {
                if (country.equals("CN")) return 2;
                return 3;
            }
            return 1;
        }else if (cmd.equals("npa")) {
            Log.d(TAG, "npa " + nonPersonal);
            // Current consent result: 0 for personalized ads, 1 for non-personalized, set by the
            // consent flow below.
            return nonPersonal;
        }else if (cmd.equals("getADWidth")) {
            // Width of the adaptive banner in dp for the current orientation, the same size that
            // AdmobRequestBannerImpl applies to the banner view.
            AdSize adSize = getAdSize();
            Log.d("TAG", "adaptive banner adsize: " + adSize.getWidth() + "," + adSize.getHeight());
            return adSize.getWidth();
        }else if (cmd.equals("getADHeight")) {
            AdSize adSize = getAdSize();
            Log.d("TAG", "adaptive banner adsize: " + adSize.getWidth() + "," + adSize.getHeight());
            return adSize.getHeight();
        }

        return 1;
    }

    /**
     * Copies an existing image file into the media store, using fileName as the title, then
     * broadcasts a media-scan request for the file. insertImage throws FileNotFoundException when
     * the path does not exist, and that lands in the IOException catch.
     */
    public void save_into_gallery(String fileName)
    {
        File file = new File(fileName);
        try {
            Log.d(TAG, "save_into_gallery: " + file.getAbsolutePath() + "," + fileName);

            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system image picker on external images; the selection comes back to
     * onActivityResult under PHOTOZOOM, which continues with the crop.
     */
    public void OpenPhoto(String objName)
    {
        //直接从相册获取
        Intent picIntent = new Intent(Intent.ACTION_PICK, null);
        picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(picIntent, PHOTOZOOM);
    }

    /**
     * Ads stage
     */
    private static final String PUBLISHER_ID = "pub-XXXXXXXXXXXXXXXX";
    /**
     * Kept in a field so showForm can display the form once the load callback fires. isEea holds
     * "0" or "1" for the "eea" message, and nonPersonal holds 0 or 1 for cmd_google("npa").
     */
    static ConsentForm form;
    static String isEea="0";
    static int nonPersonal=0;

    /**
     * Asks the consent SDK for the stored status, then maps it onto nonPersonal: PERSONALIZED
     * gives 0 and NON_PERSONALIZED gives 1. UNKNOWN opens the consent form inside the EEA (or an
     * unknown location) and gives 0 elsewhere. If the update fails, no message reaches Unity.
     */
    public void CheckForConsent() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Marks the request as coming from the EEA or an unknown location; nothing here
                // sets isEea back to "0".
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    isEea="1";
                }
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG,"consent eea: Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG,"consent eea: Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d(TAG,"consent eea: Requesting Consent");
                        // In the EEA the player is asked through the form, and nonPersonal is set
                        // later when the form closes; outside it, personalized ads are chosen
                        // directly.
                        if (isEea=="1")
                        {
                            requestConsent();

                        }

                        else
                        {

                            showPersonalizedAds();
                        }

                        break;
                }
                // Sent right after the switch. When the form was requested it may still be loading
                // at this point, so "eea 1" can arrive before the player has chosen.
                mycallbacktounity("eea "+isEea);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

    }

    /**
     * Builds the consent form with both personalized and non-personalized options, then loads it;
     * onConsentFormLoaded shows it. When the player closes it, nonPersonal is updated, except when
     * they choose ad-free, which leaves the flag as it was.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            // MalformedURLException can only come from an invalid literal; in that case privacyUrl
            // stays null when passed to the builder.
            privacyUrl = new URL("https://www.studio.example/static/privacy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(TAG,"consent eea: Requesting Consent: onConsentFormLoaded");
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        Log.d(TAG,"consent eea: Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG,"consent eea: Requesting Consent: onConsentFormClosed");
                        if (userPrefersAdFree) {
                            Log.d(TAG,"consent eea: Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(TAG,"consent eea: Requesting Consent: Requesting consent again");
                            // An UNKNOWN status after the form closes is treated like
                            // NON_PERSONALIZED, so nonPersonal becomes 1.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG,"consent eea: Requesting Consent: onConsentFormError. Error" + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    /**
     * Only sets the flag. The ad request methods take their npa value from the argument Unity
     * passes, so this choice reaches ads only after Unity reads it with cmd_google("npa").
     */
    private void showPersonalizedAds() {

        nonPersonal=0;
    }

    private void showNonPersonalizedAds() {

        nonPersonal=1;
    }

    /**
     * Shows the form only if requestConsent built one; with form null, both messages below are
     * logged and nothing is shown.
     */
    private void showForm() {

        if (form == null) {
            Log.d(TAG,"consent eea: Consent form is null");
        }

        if (form != null) {
            Log.d(TAG,"consent eea: Showing consent form");
            form.show();
        } else {
            Log.d(TAG,"consent eea: Not Showing consent form");
        }
    }

    /**
     * Lets the game reopen the consent form on request; it runs on the UI thread because the form
     * is built with and shown over this activity.
     */
    public void ShowGDPR(){

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                requestConsent();
            }
        });
    }

    /**
     * Returns "" until the background lookup from onCreate completes, and null if that lookup
     * failed.
     */
    public String GetGAID()
    {
        return GAID;
    }

    /**
     * Builds "35" followed by thirteen digits, each the last digit of the length of a build field;
     * for example, a BOARD string of 12 characters contributes "2". The UUID takes this string's
     * hashCode as its high 64 bits and the serial's hashCode as its low 64 bits, both
     * sign-extended from int. Devices that share a build get the same prefix, so only the serial
     * part can tell them apart.
     */
    public String GetUniquePsuedoID() {

        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);

        String serial = null;
        try {
            // Reads the static SERIAL field by reflection, so get(null) needs no instance. A
            // missing field or a null value throws, and the catch then falls back to the fixed
            // string "serial".
            serial = Build.class.getField("SERIAL").get(null)
                    .toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                    .toString();
        } catch (Exception exception) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                .toString();
    }

    //点击back键 直接杀进程
    @Override
    public void onBackPressed() {
        // Called from the UI thread, so runOnUiThread runs the quit at once, before
        // super.onBackPressed carries out the normal back handling.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUnityPlayer.quit();
            }
        });

        super.onBackPressed();
    }



    //--------------------------------------------------------------------------
    // Admob
    //--------------------------------------------------------------------------

    private String mBannerID;
    /**
     * Single banner view, created lazily on the first request and set back to null after a load
     * failure or AdmobCloseBanner, so the next request builds a fresh one.
     */
    private AdView mAdView = null;

    private String mIntersID;
    private InterstitialAd mInterstitialAd = null;

    private String mRewardID;
    /**
     * Parallel arrays with one entry per rewarded-ad slot: mRewardedAd holds the ad (null when the
     * slot is empty), mRewardStatus holds 1 once that slot's ad has loaded and 0 otherwise. Both
     * are sized by AdmobInit.
     */
    private RewardedAd[] mRewardedAd = null;
    private int[] mRewardStatus = null;
    private int mRewardNum = 0;

    /**
     * Last nonPersonalized value passed to any request method; banner, interstitial and rewarded
     * requests share it, so the most recent call decides the npa extra for all later loads.
     */
    private int mNpa;

    /**
     * Must run before any rewarded-ad call, since it allocates reward_num empty slots. Calling it
     * again discards the previous slots and their ads.
     */
    public void AdmobInit(String appId, int reward_num) {
        MobileAds.initialize(this, appId);

        mRewardedAd = new RewardedAd[reward_num];
        mRewardStatus = new int[reward_num];
        for (int i = 0; i < reward_num; i++) {
            mRewardStatus[i] = 0;
        }
        mRewardNum = reward_num;
    }
    //---------------------------------------------------------
    // banner ad
    //---------------------------------------------------------
    private AdSize getAdSize() {
        // Turns the screen width from pixels into dp for the adaptive size; for example, 1080 px
        // at density 2.75 gives 392.7, truncated to 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get the adSize according to the current orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates the banner once, overlays it at the bottom centre of the content, and attaches
     * listeners that forward events to Unity. Every call then issues a new load with the current
     * npa setting, leaving the banner hidden until AdmobShowBanner.
     */
    private void AdmobRequestBannerImpl() {
        if (mAdView == null) {
            mAdView = new AdView(this);
            // The ad unit ID is applied only when the view is created; a different ID passed to a
            // later AdmobRequestBanner takes effect only after the view has been destroyed and
            // rebuilt.
            mAdView.setAdUnitId(mBannerID);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            addContentView(mAdView, params);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mycallbacktounity("admob_banner onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mycallbacktounity("admob_banner onAdFailedToLoad " + errorCode);
                    mAdView.setVisibility(View.GONE);
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    mAdView.destroy();
                    mAdView = null;
                }

                @Override
                public void onAdOpened() {
                    mycallbacktounity("admob_banner onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    mycallbacktounity("admob_banner onAdClicked");
                }

                @Override
                public void onAdLeftApplication() {
                    mycallbacktounity("admob_banner onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    mycallbacktounity("admob_banner onAdClosed");
                }
            });
        }

        Bundle extras = new Bundle();
        // Every request asks for content rated at most "T" and adds "npa" = "1" only when mNpa is
        // 1; the interstitial and rewarded requests build the same extras.
        extras.putString("max_ad_content_rating", "T");
        if(mNpa == 1) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        // Hidden right after the load starts; the banner becomes visible only when Unity calls
        // AdmobShowBanner.
        mAdView.setVisibility(View.GONE);
    }

    /**
     * Stores the ID and the npa flag, then moves to the UI thread because the work creates and
     * adds views.
     */
    public void AdmobRequestBanner(String id, int nonPersonalized) {
        mBannerID = id;
        mNpa = nonPersonalized;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AdmobRequestBannerImpl();
            }
        });
    }

    /**
     * Only makes an existing banner visible; it has no effect when the view is null, for example
     * after a failed load.
     */
    public void AdmobShowBanner() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Removes and destroys the banner completely rather than only hiding it, so showing a banner
     * again needs a new AdmobRequestBanner.
     */
    public void AdmobCloseBanner() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    mAdView.destroy();
                    mAdView = null;
                }
            }
        });
    }

    //---------------------------------------------------------
    // inters ad
    //---------------------------------------------------------
    private void AdmobRequestIntersImpl() {
        // The interstitial object and its listener are created once; like the banner, its ad unit
        // ID is fixed at creation, so later IDs do not change it.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mIntersID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mycallbacktounity("admob_inters onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mycallbacktounity("admob_inters onAdFailedToLoad " + errorCode);
                }

                @Override
                public void onAdOpened() {
                    mycallbacktounity("admob_inters onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    mycallbacktounity("admob_inters onAdClicked");
                }

                @Override
                public void onAdLeftApplication() {
                    mycallbacktounity("admob_inters onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    mycallbacktounity("admob_inters onAdClosed");
                }
            });
        }

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        if(mNpa == 1) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Each call starts a new load on the same interstitial object; onAdLoaded tells Unity when
        // it is ready.
        mInterstitialAd.loadAd(adRequest);
    }

    public void AdmobRequestInters(String id, int nonPersonalized) {
        mIntersID = id;
        mNpa = nonPersonalized;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AdmobRequestIntersImpl();
            }
        });
    }

    /**
     * Shows the interstitial only once loaded; otherwise it only logs, and Unity gets no message.
     */
    public void AdmobShowInters() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "admob_inters wasn't loaded yet.");
                    }
                }
            }
        });
    }

    //---------------------------------------------------------
    // AdLife
    //---------------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //---------------------------------------------------------
    // reward ad
    //---------------------------------------------------------
    private int IsNonRewardLoad() {
        // Returns 1 when no slot has status 1 (nothing loaded, including when there are zero
        // slots), and 0 when at least one slot is loaded.
        for (int i = 0; i < mRewardNum; i++) {
            if (mRewardStatus[i] == 1) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Returns 1 when every slot is empty (null), including slots that are still loading; a slot
     * with a load in progress counts as not null.
     */
    private int IsNullRewardLoad() {
        for (int i = 0; i < mRewardNum; i++) {
            if (mRewardedAd[i] != null) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Starts a load for each empty slot; occupied slots are left alone by AdmobRewardReload.
     */
    private void AdmobRewardReloadIfNull() {
        for (int i = 0; i < mRewardNum; i++) {
            if (mRewardedAd[i] == null) {
                AdmobRewardReload(i);
            }
        }
    }

    /**
     * Starts a load for every empty slot; slots that already hold an ad, loaded or still loading,
     * are skipped, so repeated calls do not double-load a slot.
     */
    private void AdmobRequestRewardImpl() {
        for (int i = 0; i < mRewardNum; i++) {
            if (mRewardedAd[i] == null) {
                Log.d("TAG", "admob_reward request: " + i);

                mRewardedAd[i] = new RewardedAd(this, mRewardID);
                final int index = i;
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        Log.d("TAG", "admob_reward load ok: " + index);
                        // The before-and-after check sends "onRewardedVideoAdLoaded" only when the
                        // count of loaded slots goes from none to some; with three slots, only the
                        // first one to finish loading sends the message.
                        int preNull = IsNonRewardLoad();
                        mRewardStatus[index] = 1;
                        int nowNull = IsNonRewardLoad();
                        if (preNull == 1 && nowNull == 0) {
                            mycallbacktounity("admob_reward onRewardedVideoAdLoaded");
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        Log.d("TAG", "admob_reward load fail: " + index);
                        // Because a slot that fails to load still has status 0, both checks
                        // usually return the same value and the else branch retries this slot
                        // through AdmobRewardReload.
                        mRewardedAd[index] = null;
                        int preNull = IsNonRewardLoad();
                        mRewardStatus[index] = 0;
                        int nowNull = IsNonRewardLoad();
                        if(preNull == 0 && nowNull == 1) {
                            mycallbacktounity("admob_reward onRewardedVideoAdFailedToLoad " + errorCode);
                        } else {
                            AdmobRewardReload(index);
                        }
                    }
                };

                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "T");
                if(mNpa == 1) {
                    extras.putString("npa", "1");
                }
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                mRewardedAd[i].loadAd(adRequest, adLoadCallback);
            }
        }
    }

    /**
     * Loads one slot and does nothing if the slot is occupied. Unlike the first request, its
     * failure callback does not retry; it reports failure when all slots are empty. For example,
     * with two slots whose reloads both fail, the second failure sends the message.
     */
    private void AdmobRewardReload(int i) {
        if (mRewardedAd[i] != null) {
            return;
        }
        Log.d("TAG", "admob_reward reload: " + i);

        mRewardedAd[i] = new RewardedAd(this, mRewardID);
        final int index = i;
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d("TAG", "admob_reward load ok: " + index);
                int preNull = IsNonRewardLoad();
                mRewardStatus[index] = 1;
                int nowNull = IsNonRewardLoad();
                if (preNull == 1 && nowNull == 0) {
                    mycallbacktounity("admob_reward onRewardedVideoAdLoaded");
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.d("TAG", "admob_reward load fail: " + index);
                mRewardedAd[index] = null;
                int preNull = IsNonRewardLoad();
                mRewardStatus[index] = 0;
                int nowNull = IsNonRewardLoad();
                if(preNull == 0 && nowNull == 1) {
                    mycallbacktounity("admob_reward onRewardedVideoAdFailedToLoad " + errorCode);
                } else if(IsNullRewardLoad() == 1) {
                    mycallbacktounity("admob_reward onRewardedVideoAdFailedToLoad " + errorCode);
                }
            }
        };

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        if(mNpa == 1) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mRewardedAd[i].loadAd(adRequest, adLoadCallback);
    }

    /**
     * Stores the ad unit ID used for every slot, including later reloads, and the npa flag, then
     * starts loading on the UI thread.
     */
    public void AdmobRequestReward(String id, int nonPersonalized) {
        mRewardID = id;
        mNpa = nonPersonalized;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AdmobRequestRewardImpl();
            }
        });
    }

    /**
     * Shows the first slot whose ad is loaded and stops there, so each call shows at most one ad.
     * The callbacks capture that slot index to clear and refill the slot afterwards.
     */
    public void AdmobShowReward() {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedAd == null) {
                    return;
                }

                for (int i = 0; i < mRewardNum; i++) {
                    if (mRewardedAd[i] != null && mRewardedAd[i].isLoaded()) {
                        final int index = i;
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Ad opened.
                                mycallbacktounity("admob_reward onRewardedVideoAdOpened");
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // Ad closed.
                                Log.d("TAG", "admob_reward close: " + index);
                                mycallbacktounity("admob_reward onRewardedVideoAdClosed");

                                // The shown ad cannot be reused, so its slot is emptied. If it was
                                // the only loaded slot, Unity gets "onRewardedVideoAdFailedToLoad
                                // ShowOK" and no reload starts here; otherwise the empty slots are
                                // refilled.
                                mRewardedAd[index] = null;
                                int preNull = IsNonRewardLoad();
                                mRewardStatus[index] = 0;
                                int nowNull = IsNonRewardLoad();
                                if (preNull == 0 && nowNull == 1) {
                                    mycallbacktounity("admob_reward onRewardedVideoAdFailedToLoad ShowOK");
                                } else {
                                    AdmobRewardReloadIfNull();
                                }
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                // User earned reward.
                                String type = rewardItem.getType();
                                int amount = rewardItem.getAmount();
                                // Sent before or apart from the close event; for a reward of type
                                // "coins" with amount 10, Unity receives "admob_reward onRewarded
                                // coins 10".
                                mycallbacktounity("admob_reward onRewarded " + type + " " + amount);
                            }

                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                                Log.d("TAG", "admob_reward show fail: " + index);
                                // Ad failed to display.
                                mRewardedAd[index] = null;
                                int preNull = IsNonRewardLoad();
                                mRewardStatus[index] = 0;
                                int nowNull = IsNonRewardLoad();
                                if (preNull == 0 && nowNull == 1) {
                                    mycallbacktounity("admob_reward onRewardedVideoAdFailedToLoad ShowFail");
                                } else {
                                    AdmobRewardReloadIfNull();
                                }
                            }
                        };
                        // Shown over the Unity activity; the break ends the search so later loaded
                        // slots stay ready for the next call.
                        mRewardedAd[i].show(activity, adCallback);
                        break;
                    }
                    // Logged for each slot checked before a loaded one is found, and for every
                    // slot when none is loaded.
                    Log.d("TAG", "admob_reward wasn't loaded yet.");
                }
            }
        });
    }


    /**
     * Logs the standard achieved-level app event with the level ID as its parameter; a new logger
     * is created on each call.
     */
    public void FB_logAchieveLevelEvent(String levelID)
    {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL,levelID);
        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,params);
    }

    public void FB_logAdClickEvent(String adType)
    {
        Bundle params = new Bundle();
        // Custom "AdClick" event whose only parameter is ad_type; FB_logAdImpressionEvent below
        // follows the same pattern for "AdImpression".
        params.putString("ad_type",adType);
        AppEventsLogger.newLogger(this).logEvent("AdClick",params);
    }

    public void FB_logAdImpressionEvent(String adType)
    {
        Bundle params = new Bundle();
        params.putString("ad_type",adType);
        AppEventsLogger.newLogger(this).logEvent("AdImpression",params);
    }
}
