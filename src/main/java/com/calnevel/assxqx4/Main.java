/*
 * Handles ad requests for an Android app. The constructor keeps itself in a static field, builds
 * the main-thread messaging, and starts an asynchronous validation. Requests that arrive while
 * validation runs are stored in pendingRequests and replayed by enableAd once it succeeds.
 * startInterstitialAd checks throttle times, whether an ad is on screen and whether one is already
 * cached, then sends an AdRequest on its own thread; the response is either saved for later or
 * passed to parseAdJson. parseAdJson routes a response to a renderer by its type field, and
 * showCachedAd reads saved responses back through the same routes. The flags, handler and
 * MessageHandler are static, so every instance shares them.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnevel.assxqx4.AdConfig.AdType;
import com.calnevel.assxqx4.Url.UrlKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the AdSdkBase entry points. The public request methods are synchronized on the
 * instance, so queueing, replay and the throttle checks for one instance run one at a time.
 */
final class Main extends AdSdkBase {
    /**
     * The constructor sets this before the Handler is built, so it is set even if later setup
     * throws. The video branch of showCachedAd hands it to VideoAdLoader.
     */
    static Main main;
    /**
     * Created with new Handler() in the constructor, so it is bound to the looper of the thread
     * that constructs Main. On a thread with no looper this throws, and the constructor's catch
     * only logs it.
     */
    private static Handler handler;
    // Ad requests queued while validation is still running
    private final HashMap<String, Object> pendingRequests;
    /**
     * While true, ad requests are recorded in pendingRequests instead of being sent, and enableAd
     * replays them after a successful validation. Only the presence of a key matters, so repeated
     * requests for one type collapse into a single entry.
     */
    private static boolean isValidationInProgress;
    /**
     * Replaced each time validationListener.start runs; only the latest task is held.
     */
    private static ValidationTask validationTask;
    /**
     * Set only by the validation result. While it is true, startInterstitialAd and
     * start360BannerAd return without doing anything and without calling any listener.
     */
    private static boolean isIntegrationIssue;
    /**
     * Drives validation in both directions: start launches the task, and the task reports back
     * through onResult with this same object.
     */
    private AdCallback<Boolean> validationListener;
    /**
     * Every outcome in this class (errors, cached, closed, no ad) goes through this object, which
     * wraps the static handler.
     */
    private static MessageHandler messageHandler;

    /**
     * decode reads consecutive runs of these bytes. Callers also use single entries as lengths,
     * start values and offsets, so editing one byte can change several unrelated strings.
     */
    private static final byte[] stringData = {23, -93, 84, -21, -46, -1, 2, -4, 81, -74, -6, 77, -84, -2, 18, -18, -3, 50, -36,
            -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -84, 10, -8, -9, 13, -6, 6,
            70, -36, -31, -3, -6, 2, 68, -66, -4, 41, 25, -46, -1, 2, -4, 81, -74, -6, 77, -52, -27, 11, -18, -3, 83,
            -56, -11, -12, -1, 75, -75, -10, 3, 0, 51, 25, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88,
            14, -2, -4, 6, 68, -66, -4, -1, -6, -6, 6, 70, -67, 0, -14, -1, 8, -14, -46, -1, 2, -4, 81, -74, -6, 77,
            -52, -27, 11, -18, -3, 83, -56, -11, -12, -1, 75, -83, 12, -15, 2, 0, 0, -6, 13, 42, 25, -46, -1, 2, -4, 81,
            -74, -6, 77, -20, -4, 5, -46, -2, -6, 11, 2, -14, 81, -66, -4, 67, -74, -11, 82, -84, 10, -8, -9, 13, -6, 6,
            70, -80, 0, 77, -84, 15, -16, 12, -1, -10, 63, -42, 12, -2, -11, 2, -6, 6, 70, -66, -4, 67, -71, -13, 2, 1,
            76, -46, -21, -16, 0, -1, -20, 4, -2, -11, 78, -66, -4, 67, -68, 1, -12, -1, 6, 0, 67, -67, -4, -2, -10, -4,
            12, 68, -20, 2, 15, -84, 13, 1, -17, 70, 11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0,
            53, -4, 5, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, 12, 0, 67, -74, -6, 77, -70, 3, -16, 53, 25, 0, -11,
            -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6, 70, 14, -8, 42, -74, -11, 82, -69, -6, -11, 17, -2, -11, 6, 0,
            55, 11, -81, 3, 6, 3, -19, 13, 68, -70, -10, 12, -2, -11, 6, 68, -85, 4, 78, -83, 12, 1, -3, -5, -14, 16,
            68, -66, -4, -16, 68, -23, -20, 4, -2, -11, 78, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20,
            -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -38, -9, 20, -12, 2, 4, 67, -66, -4, 67, -85,
            -6, 8, 10, 68, -69, -2, -8, 2, -14, 16, -14, 12, 0, 67, -74, -6, 77, -52, -27, 11, -18, -3, 28, -11, -12,
            -1, 49, 25, -46, -1, 2, -4, 81, -88, 14, -2, -4, 6, 68, -83, 12, -9, -3, -8, 12, -6, 6, 70, -67, 0, -14, -1,
            8, -14, 81, -20, -4, 5, 15, -66, -4, 53, -38, -7, 14, -14, -2, -2, 10, -12, 10, 7, -12, 75, -66, -4, 67,
            -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -2,
            18, -20, -2, 1, -35, -18, 10, -14, 12, -12, -6, 88, -83, 12, -2, 0, -14, 12, -10, 10, -3, 68, -74, -11, 82,
            -83, 12, -13, -5, 11, -10, 12, 0, 53, -3, -18, 10, -14, 12, -12, -6, -17, 8, 10, 32, -74, -11, 82, -84, 10,
            -8, -9, 13, -6, 6, 70, -80, 0, 77, -84, 15, -16, 12, -1, -10, 63, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6, 6,
            44, 25, -48, -1, -8, 21, -12, -1, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10,
            -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -11, -27, 11, -18, -3, 28, -11, -12, -1, 75, -87, 12, 4, -2,
            -11, 78, -88, 21, -19, 82, -79, -2, -6, 83, -68, 1, -3, -6, 2, 0, -35, -18, 10, -14, 12, -12, -6, 88, -68,
            1, -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -45, 0, -7, 14, -20, 3, 83, -80, -4, 81, -34,
            -36, -17, -6, 8, 10, 68, -74, -11, 82, -79, -8, 8, -1, 61, 6, -11, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6,
            6, 70, -20, -4, 5, 15, -34, -4, 21, -1, -1, -1, -1, -4, -17, -6, 8, 10, -22, -14, 9, -6, -6, 6, 70, -81, 14,
            -7, 1, 68, -66, -4, 67, -79, -2, -6, 83, -84, -3, 4, -1, 0, -4, -3, 14, 0, 67, -74, -6, 77, -85, 11, -2,
            -11, 82, -87, 16, -14, -2, 9, -7, 0, -35, -18, 10, -14, 12, -12, -6, 88, -74, -11, 82, -74, -6, 77, -71, -4,
            -6, 4, -11, 10, -2, -6, 6, 70, -84, -2, 18, -20, 14, 68, -84, 3, 78, -66, -4, 67, -74, -11, 82, -69, -6,
            -11, 15, 1, -18, 13, -2, 0, -32, -14, -1, 8, -14, 81, -20, -4, 5, 15, -66, -4, 67, -73, 6, -19, 82, -67, -4,
            -1, -10, 77, -74, -6, 4, -12, 10, 7, -12, 2, -18, 20, 0, 67, -66, -12, -7, 12, 3, -4, -22, 74, 13, -42, -44,
            83, -88, 13, -4, -1, 75, -83, 12, -2, -13, 12, -15, 10, 71, -66, -4, 67, -66, -20, 83, -83, 12, -3, -15, 8,
            10, -18, 81, -74, -6, -7, 14, -14, -5, 20, -12, 61, -38, -9, 20, -12, 2, 4, 67, -34, -36, 15, -38, 8, 10,
            54, -45, 0, -7, 14, -20, 3, 83, -68, 1, -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, 0, -14,
            -1, 8, -14, 62, -4, 5, 7, -15, -1, 17, -7, 1, -27, 11, -18, -3, 28, -11, -12, -1, 75, -66, -4, 67, -74, -11,
            82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 2, 10, -21,
            -38, -9, 20, -12, 2, 4, 67, -81, 3, 10, -3, -3, -9, 7, -10, -7, 83, -74, 4, 41, 25, -49, -29, 10, -3, -3,
            -9, 7, -10, -7, 83, -74, 4, 67, -84, 10, -8, -7, 8, 7, 67, -67, -4, 68, -77, 6, -15, -1, 82, -85, 11, 6,
            -14, 77, -18, 0, -1, 3, 11, -84, 13, -16, -1, 10, -6, 6, 70, -85, 4, 78, -69, -2, -2, 4, -21, 8, -9, 83,
            -17, 15, -68, 1, -12, -1, 6, 0, 67, -67, -4, -2, -10, -4, 12, 68, -18, 0, 15, -84, 13, 1, -17, 70, 11, -83,
            12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0, 53, -66, -4, 67, -66, -22, 20, -9, -4, 10, -2, -11,
            6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 56, 11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0,
            53, -40, 16, -14, 5, 10, -25, 88, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2,
            -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 2, -21, -27, 20, -19, -2};
    /**
     * Used only as an input to the arithmetic that builds decode arguments. Nothing in this class
     * reassigns it.
     */
    private static int stringKey = 29;

    /**
     * Setup order matters. The listener is created first, so start can pass it to the task, and
     * the handler and MessageHandler exist before validation can report anything.
     */
    public Main(Activity activity) {
        super(activity);
        pendingRequests = new HashMap<>();
        validationListener = new AdCallback<Boolean>() {
            @Override
            public final void start() {
                // The flag is raised before the task is created. Any request arriving from now on
                // is queued instead of sent.
                Main.isValidationInProgress = true;
                Main.validationTask = new ValidationTask(AdSdkBase.context, validationListener, Main.messageHandler);
                Main.validationTask.execute();
            }

            @Override
            public final void onResult(Boolean success) {
                Logger.debug("Validation: " + success);
                // The flag is cleared before startMain runs. Otherwise the replay in enableAd
                // would call startInterstitialAd and simply queue each request again.
                Main.isValidationInProgress = false;
                if (success) {
                    Main.isIntegrationIssue = false;
                    // The enabled state is stored before the replay because startInterstitialAd
                    // and start360BannerAd both check isSDKEnabled. Without it, every replayed
                    // request would fail with an integration error.
                    enableSDK(context);
                    AdUtils.onSdkEnabled();
                    Main.this.startMain();
                } else {
                    // On failure, queued requests stay in pendingRequests and are never replayed.
                    // Later requests are silently ignored because isIntegrationIssue is true.
                    Main.isIntegrationIssue = true;
                }
            }
        };
        try {
            Logger.debug(decode(stringData[30], stringData[55], 546) + AdUtils.getVersion());
            main = this;
            Main.handler = new Handler();
            Main.messageHandler = new MessageHandler(handler);
            // With a null activity, an integration error is reported and validation never starts.
            // isValidationInProgress then stays false, so requests are neither queued nor
            // replayed.
            if (activity != null) {
                Url.init(activity);
                validationListener.start();
            } else {
                messageHandler.onIntegrationError(decode(-stringData[353], -stringData[488], -stringData[488] | 0x358));
            }
        } catch (Exception e) {
            Logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Called only after a successful validation; it wraps enableAd so a replay failure is logged
     * and not thrown.
     */
    final void startMain() {
        try {
            enableAd();
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Order of checks: queue while validating, then integration issue, enabled state, the throttle
     * time, whether an ad is on screen, and whether a cached ad exists. Only if all pass does it
     * send a request.
     */
    @Override
    public final synchronized void startInterstitialAd(final AdType adType) {
        try {
            if (isValidationInProgress) {
                // The value is irrelevant; enableAd only tests the key, so five calls for
                // smartwall during validation replay as one.
                pendingRequests.put(adType.toString(), true);
            } else if (!isIntegrationIssue) {
                Logger.debug(decode(stringData[25], stringData[55], 275) + adType);
                // A null context or a disabled SDK both end in the integration error at the bottom
                // of this branch.
                if (context != null && isSDKEnabled(context)) {
                    if (adType == AdType.video) {
                        // Next-call times are epoch milliseconds. Example: if the stored time is
                        // now + 30000, the request is refused with an error and no network call is
                        // made. Video keeps its own clock, so a blocked interstitial does not
                        // block video.
                        if (getNextVideoAdCallTime(context) > System.currentTimeMillis()) {
                            messageHandler.onIntegrationError(decode(-stringData[4], stringData[894], 203));
                            return;
                        }
                    } else if (getNextAdCallTime(context) > System.currentTimeMillis()) {
                        messageHandler.onIntegrationError(adType + decode(-stringData[279], stringData[31], stringData[31] | 0x418));
                        return;
                    }
                    // Only one full-page ad can be on screen at a time, so a new one is refused
                    // while AdActivity is showing.
                    if (AdActivity.isShowing()) {
                        messageHandler.onAdError(decode(stringKey + 1, stringKey + 4, 151));
                    } else if (isAdAvailable(adType)) {
                        messageHandler.onAdError(adType + decode(-stringData[279], stringData[31], stringData[31] | 0x43f));
                    } else {
                        // The same object builds and sends the request in start, then handles the
                        // response in onResult, because AdRequest is given this listener.
                        final AdCallback<String> connectionListener = new AdCallback<String>() {
                            // Byte table read by decodeRequest. Single entries are also used as
                            // lengths and offsets, so editing one byte can change several strings.
                            private final byte[] requestData = {1, 76, 82, 47, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67,
                                    -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5,
                                    -67, 23, 13, 17, -27, 10, 13, 9, -34, 23, 13, 17, -27, 10, 13, 8, -19, 17, 22, -4,
                                    -23, 9, 30, -45, 5, 21, 31, -30, -12, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67,
                                    -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5,
                                    -67, 23, 29, 10, -50, 31, 43, -33, 41, -46, 13, 37, 8, -39, 5, 17, -45, 25, 32, -34,
                                    63, -46, 13, 20, -42, 29, 5, 8, -37, 49, -31, 47, -42, 15, 37, 7, 3, 4, -10, 3, 12,
                                    -10, 22, -18, -2, 12, 14, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31,
                                    -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 32, 4,
                                    25, -50, 22, 53, -17, -42, 20, 34, 13, -50, 23, 5, 9, -27, 25, 26, 17, -63, 25, 28,
                                    10, 7, 2, 22, -16, 2, 5, -7, 0, -13, -2, 12, 14, 11, -11, 3, 21, -3, 5, 28, -7, 37,
                                    -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11,
                                    -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 50, -36, -15, 12, -7, -8, 19, 6, 17, 20,
                                    -34, 11, -19, 67, -58, 21, -6, 26, -32, 26, 30, 4, 20, -33, 5, 8, -21, 20, 5, -30,
                                    8, 42, -31, 47, -42, 15, 37, 7, 3, 12, 9, -2, 12, -11, 11, 4, -2, 11};
                            private int requestKey = 95;

                            @Override
                            public final void start() {
                                try {
                                    Url.init(context);
                                    // The throttle time is stamped before the request is sent. A
                                    // failed or empty request therefore still blocks the next one
                                    // until that time passes.
                                    setNextAdCallTime(context);
                                    String url;
                                    // Each full-page type selects its own UrlKey. Video is the
                                    // only case that bypasses AdRequest, and it returns before any
                                    // parameters are built.
                                    switch (adType) {
                                        case appwall: {
                                            url = Url.build(UrlKey.appwall, decodeRequest(requestData[176] + 1, -requestData[21], 136));
                                            break;
                                        }
                                        case interstitial: {
                                            url = Url.build(UrlKey.rmi, decodeRequest(-requestData[258], -requestData[21], requestData[201]));
                                            break;
                                        }
                                        case overlay: {
                                            url = Url.build(UrlKey.ol, decodeRequest(requestKey & 0x1e6, -requestData[21], 208));
                                            break;
                                        }
                                        case smartwall: {
                                            url = Url.build(UrlKey.smartwall, decodeRequest(requestKey & 0x1e2, -requestData[21], -requestData[21] | 0x29));
                                            break;
                                        }
                                        case video: {
                                            // Video stamps its own next-call time and hands the
                                            // whole request to VideoAdLoader, so the parameter
                                            // list below is never built for it.
                                            setNextVideoAdCall();
                                            new VideoAdLoader(context, Main.this, messageHandler).request();
                                            return;
                                        }
                                        // An unlisted type is reported as an error but still
                                        // proceeds, using the smartwall URL.
                                        default: {
                                            messageHandler.onAdError("Invalid AdType, setting to default: " + AdType.smartwall);
                                            url = Url.build(UrlKey.smartwall, decodeRequest(requestKey & 0x1e2, -requestData[21], -requestData[21] | 0x29));
                                            break;
                                        }
                                    }
                                    final ArrayList<BasicNameValuePair> list = new ArrayList<>();
                                    list.add(new BasicNameValuePair(decodeRequest(requestData[41], requestData[29], 126), decodeRequest(requestData[15], requestData[0], requestData[0] | 0x116)));
                                    list.add(new BasicNameValuePair("supports", "" + AdUtils.getSupports(context)));
                                    list.add(new BasicNameValuePair("placement_type", "fullpage"));
                                    // The cache parameter is "1" or "0" to match
                                    // AdConfig.isCachingEnabled. onResult reads the same setting
                                    // to decide whether to save the response or show it.
                                    if (AdConfig.isCachingEnabled()) {
                                        list.add(new BasicNameValuePair("cache", "1"));
                                    } else {
                                        list.add(new BasicNameValuePair("cache", "0"));
                                    }
                                    // sdk_test is sent only in test mode; otherwise the parameter
                                    // is left out entirely.
                                    if (AdConfig.isTestMode()) {
                                        list.add(new BasicNameValuePair("sdk_test", "1"));
                                    }
                                    final AdRequest request = new AdRequest(context, this, list, url, 0L, true);
                                    // The request runs off the calling thread, so
                                    // startInterstitialAd returns at once and the result arrives
                                    // later through onResult.
                                    new Thread(request, "SmartWall").start();
                                } catch (Exception e) {
                                    // A failure while building the request is only logged; no
                                    // listener method is called.
                                    Logger.error("Error while calling " + adType, e);
                                }
                            }

                            @Override
                            public final void onResult(final String response) {
                                Logger.debug(adType + " json: " + response);
                                // A null response (no answer, or an error status) is passed
                                // to the listener as an error.
                                if (response != null) {
                                    try {
                                        // A body containing VAST markup is treated as video. With
                                        // caching on it goes to VideoAdLoader.processVast;
                                        // otherwise parseAdJson handles it and detects the same
                                        // markup again.
                                        if (response.contains("<VAST")) {
                                            if (AdConfig.isCachingEnabled()) {
                                                new VideoAdLoader(context, Main.this, messageHandler).processVast(response, true);
                                            } else {
                                                parseAdJson(response);
                                            }
                                        } else {
                                            // Missing or null fields default to status 0 and empty
                                            // strings, so an incomplete JSON body fails the
                                            // success test and is not thrown as an error.
                                            final JSONObject jsonObject = new JSONObject(response);
                                            int statusCode;
                                            if (jsonObject.isNull(decodeRequest(requestData[130], requestData[201], requestData[201] | 0xbf))) {
                                                statusCode = 0;
                                            } else {
                                                statusCode = jsonObject.getInt(decodeRequest(requestData[130], requestData[201], requestData[201] | 0xbf));
                                            }
                                            String statusText;
                                            if (jsonObject.isNull(decodeRequest(requestData[20], requestData[251], 202))) {
                                                statusText = "";
                                            } else {
                                                statusText = jsonObject.getString(decodeRequest(requestData[20], requestData[251], 202));
                                            }
                                            String type;
                                            if (jsonObject.isNull(decodeRequest(requestData[130], -requestData[21], 197))) {
                                                type = "";
                                            } else {
                                                type = jsonObject.getString(decodeRequest(requestData[130], -requestData[21], 197));
                                            }
                                            // All three conditions are needed. A status of 200
                                            // with the message "SUCCESS" (any case) and a
                                            // non-empty type passes. Status 404 with the message
                                            // "not found" goes to onResponseError(404, "not
                                            // found").
                                            if (statusCode == 200 && statusText.equalsIgnoreCase("Success") && !type.equals("")) {
                                                // With caching on, one decoded type is refused with
                                                // an error. Any other type is saved under this
                                                // adType and reported through onAdCached, and
                                                // smartwall also sets the smartwall-ready flag.
                                                if (AdConfig.isCachingEnabled()) {
                                                    if (type.equalsIgnoreCase(decodeRequest(requestData[201], -requestData[57], 196))) {
                                                        Logger.error("Landing page ad not supported in this version");
                                                        messageHandler.onAdError("Landing page ad not supported in this version");
                                                    } else {
                                                        saveJson(adType, response);
                                                        messageHandler.onAdCached(adType);
                                                        if (adType == AdType.smartwall) {
                                                            setSmartWallAd(true);
                                                        }
                                                    }
                                                } else {
                                                    // With caching off, the ad is shown at once through
                                                    // the same routing as showCachedAd uses.
                                                    parseAdJson(response);
                                                }
                                            } else {
                                                messageHandler.onResponseError(statusCode, statusText);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse failures are logged and passed to the listener as
                                        // an error.
                                        Logger.error("Error: ", e);
                                        messageHandler.onAdError("Error: " + e.getMessage());
                                    }
                                } else {
                                    messageHandler.onAdError("No response");
                                }
                            }

                            // Decodes an obfuscated string from requestData
                            private String decodeRequest(int length, int value, int offset) {
                                byte[] data = requestData;
                                // The output has length + 2 bytes. The first byte is 115 - value,
                                // and each next byte is the previous one minus a byte of
                                // requestData plus 3, reading from index offset + 4 onward.
                                int index = offset + 4;
                                int current = 115 - value;
                                int size = length + 2;
                                byte[] chars = new byte[size];
                                int last = size - 1;
                                int position;
                                int next;
                                if (data == null) {
                                    position = 0;
                                    next = index;
                                    next++;
                                    current = -index + current + 3;
                                } else {
                                    position = 0;
                                    next = index;
                                }
                                while (true) {
                                    // Only the low 8 bits of current are stored, so current may
                                    // grow past a byte as an int without harm. Example: with value
                                    // 10 the first byte is 105; a delta of 2 gives 105 - 2 + 3 =
                                    // 106.
                                    chars[position] = (byte) current;
                                    if (position == last) {
                                        // The String(byte[], int) constructor with high byte 0
                                        // maps each byte to a char from 0 to 255. The result is
                                        // interned.
                                        return new String(chars, 0).intern();
                                    }
                                    position++;
                                    byte delta = data[next];
                                    next++;
                                    current = -delta + current + 3;
                                }
                            }
                        };
                        // AdRequest is initialised with the context before every request is sent.
                        AdRequest.init(context);
                        connectionListener.start();
                    }
                } else {
                    // Reached when the context is null or the SDK is not enabled.
                    messageHandler.onIntegrationError(decode(stringData[561], stringData[80], stringKey | 0x102));
                }
            }
        } catch (Exception e) {
            // Any exception in the checks above is logged only; no listener is called.
            Logger.error(decode(stringData[34], 37, stringData[31]), e);
        }
    }

    /**
     * Routes one response to a renderer. Content with the decoded marker goes to VideoAdLoader on
     * API levels above ECLAIR_MR1 (API 7). Otherwise the JSON status must be 200 and the type
     * non-empty, after which the type picks AdResponseParser, AdResponseHandler, JsonAdHandler, an
     * error, or noAdListener.
     */
    @Override
    protected final synchronized void parseAdJson(final String json) {
        try {
            if (json.contains(decode(stringData[78], stringData[403], 1163)) && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                new VideoAdLoader(context, this, messageHandler).processVast(json, true);
            } else {
                final JSONObject jsonObject = new JSONObject(json);
                int statusCode;
                if (jsonObject.isNull(decode(stringData[208], stringData[70], stringData[70] | 0x18c))) {
                    statusCode = 0;
                } else {
                    statusCode = jsonObject.getInt(decode(stringData[208], stringData[70], stringData[70] | 0x18c));
                }
                // Unlike onResult, this read is used only in the error report; the message text is
                // not part of the success test.
                final String message = jsonObject.isNull(decode(stringData[154], stringData[11], 922)) ? "" : jsonObject.getString(decode(stringData[154], stringData[11], 922));
                String type;
                if (jsonObject.isNull(decode(stringData[208], 65, 698))) {
                    type = "";
                } else {
                    type = jsonObject.getString(decode(stringData[208], 65, 698));
                }
                if (statusCode == 200 && !type.equals("")) {
                    if (type.equalsIgnoreCase(decode(stringData[31], stringData[31] | 0x21, 332))) {
                        AdResponseParser.show(context, jsonObject, messageHandler);
                    } else if (!type.equals(decode(stringData[6], stringData[6] | 0x2d, 965)) && !type.equals(decode(stringData[200], -stringData[18], 1161))
                            && !type.equals(decode(stringData[200], -stringData[18], 201)) && !type.equals(decode(stringData[200], -stringData[18], 273))) {
                        if (type.equalsIgnoreCase(decode(stringData[31], -stringData[279], 594))) {
                            Logger.error(decode(stringData[561] - 1, stringData[561], stringData[561] | 0x293));
                            messageHandler.onAdError(decode(stringData[561] - 1, stringData[561], stringData[561] | 0x293));
                        } else if (!type.equals("") && type.equalsIgnoreCase(decode(stringData[200], -stringData[652], 673))) {
                            new JsonAdHandler(context, jsonObject, messageHandler);
                        } else {
                            Logger.debug(decode(-stringData[279], stringData[55], 366) + type);
                            messageHandler.noAdListener();
                        }
                    } else {
                        AdResponseHandler.show(context, jsonObject, messageHandler);
                    }
                } else {
                    messageHandler.onResponseError(statusCode, message);
                }
            }
        }
        catch (JSONException e) {
            Logger.error(decode(stringKey - 5, 37, stringData[253]), e);
        }
        catch (Exception e2) {
            Logger.error(decode(stringData[403], 37, 111), e2);
        }
    }

    /**
     * Adds a bottom-aligned banner view to the given activity. It reports an error for a null
     * activity, resets a bad placement id, queues during validation, and refuses if a banner is
     * already showing.
     */
    @Override
    public final synchronized void start360BannerAd(final Activity activity) {
        try {
            if (activity == null) {
                messageHandler.onIntegrationError(decode(stringData[0], stringKey + 4, 624));
                return;
            }
            if (!(activity instanceof Activity)) {
                messageHandler.onIntegrationError(decode(stringKey, stringKey + 4, 484));
                return;
            }
            // Placement ids outside 0 to 100 are reported and then reset to 0, and the request
            // goes on. Example: 150 gives an error, then placement 0 is used.
            if (AdConfig.getPlacementId() < 0 || AdConfig.getPlacementId() > 100) {
                messageHandler.onIntegrationError(decode(-stringData[348], stringData[55], 968));
                AdConfig.setPlacementId(0);
            }
            // Two entries are stored: a marker key and the activity under a second key. enableAd
            // checks the marker and reads the activity back under the second key.
            if (isValidationInProgress) {
                pendingRequests.put(decode(stringData[283], -stringData[53], 914), true);
                pendingRequests.put(decode(stringData[37], 65, 514), activity);
            } else {
                Logger.debug(decode(-stringData[353], stringData[55], 675));
                if (!isIntegrationIssue) {
                    // Only one banner can be on screen at a time.
                    if (AbstractAdView.isShowing()) {
                        messageHandler.onAdError(decode(stringData[8], -stringData[662], 795));
                        return;
                    }
                    if (isSDKEnabled(activity)) {
                        // The banner throttle is stamped before the view is built, including when
                        // the activity is finishing.
                        setNext360AdCallTime();
                        final String bannerTag = decode(stringData[200], -stringData[27], 250);
                        // A finishing activity gets no banner and only a log entry; no listener is
                        // called.
                        if (!activity.isFinishing()) {
                            try {
                                final RelativeLayout relativeLayout = new RelativeLayout(activity);
                                final int bannerHeight = AdData.getBannerHeight(activity);
                                // The outer container is full width, content height, at the
                                // bottom and centred.
                                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                // remove360BannerAd finds the banner by this id, so the two values
                                // must stay the same.
                                relativeLayout.setId(70700);
                                // The inner ad view is exactly bannerHeight tall and aligned to
                                // the bottom inside the full-width outer container.
                                relativeLayout.addView(new AbstractAdView(activity, bannerTag), layoutParams2);
                                // addContentView lays the banner over the activity's existing
                                // content instead of replacing it.
                                activity.addContentView(relativeLayout, layoutParams);
                            }
                            catch (Exception e) {
                                Logger.error(decode(stringData[528], stringData[528] + 5, stringData[211]), e);
                            }
                        }
                        else {
                            Logger.error(decode(47, 33, 747));
                        }
                    }
                    else {
                        messageHandler.onAdError(decode(stringData[561], stringData[80], stringKey | 0x102));
                    }
                }
            }
        }
        catch (Exception e2) {
            Logger.debug(decode(stringData[40], 37, 140), e2);
        }
    }

    /**
     * Shows an ad saved earlier by startInterstitialAd. Every failure, including the precondition
     * checks, is rethrown as a plain Exception that keeps only the message, so callers cannot tell
     * the original exception type.
     */
    @Override
    public final synchronized void showCachedAd(final AdType adType) throws Exception {
        try {
            // The preconditions are checked in order: no EULA on screen, non-null context and
            // type, SDK enabled, no ad activity showing.
            if (isEulaShowing()) {
                throw new IllegalStateException(decode(stringKey - 5, 37, 521));
            }
            if (context == null || adType == null) {
                throw new IllegalStateException(decode(stringKey - 5, -stringData[488], 648));
            }
            if (!isSDKEnabled(context)) {
                throw new IllegalStateException(decode(stringData[561], stringData[80], stringKey | 0x102));
            }
            if (AdActivity.isShowing()) {
                throw new IllegalStateException(decode(stringKey + 1, stringKey + 4, 151));
            }
            String json;
            AdRequest.init(context);

            // For each type, an empty or missing cache entry is deleted and an IOException is
            // thrown. A successful show does not delete the entry here.
            switch (adType) {
                case smartwall: {
                    json = getJson(AdType.smartwall);
                    if (json != null && !json.equals("")) {
                        // A cached smartwall with the decoded marker is shown from the separate
                        // video JSON pair on API levels above 7. If either half of the pair is
                        // missing, the smartwall cache is deleted and the call fails.
                        if (json.contains(decode(stringData[78], stringData[403], 1163)) && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                            final String[] videoAdJson = getVideoAdJson();
                            if (videoAdJson[0] == null || videoAdJson[0].equals("") || videoAdJson[1] == null || videoAdJson[1].equals("")) {
                                deleteJson(adType);
                                Logger.warn(decode(stringData[403], stringData[80], 595));
                                throw new IOException(decode(-stringData[18], stringData[80], 928));
                            }
                            new VideoAdLoader(context, this, messageHandler).showCached(videoAdJson[0], videoAdJson[1]);
                            break;
                        }
                        else {
                            parseAdJson(json);
                            break;
                        }
                    }
                    else {
                        deleteJson(adType);
                        throw new IOException(decode(-stringData[18], stringData[80], 928));
                    }
                }
                case interstitial: {
                    json = getJson(AdType.interstitial);
                    if (json != null && !json.equals("")) {
                        parseAdJson(json);
                        break;
                    }
                    deleteJson(adType);
                    throw new IOException(decode(39, stringData[55], 439));
                }
                case overlay: {
                    json = getJson(AdType.overlay);
                    if (json != null && !json.equals("")) {
                        parseAdJson(json);
                        break;
                    }
                    deleteJson(adType);
                    throw new IOException(decode(-stringData[662], -stringData[662] | 0xd, 1126));
                }
                case appwall: {
                    json = getJson(AdType.appwall);
                    if (json != null && !json.equals("")) {
                        parseAdJson(json);
                        break;
                    }
                    deleteJson(adType);
                    throw new IOException(decode(-stringData[662], -stringData[662] - 1, (-stringData[662] - 1) | 0x20e));
                }
                // Video uses only the two-part video cache; a missing or empty half clears the
                // whole video cache.
                case video: {
                    final String[] videoAdJson2 = getVideoAdJson();
                    if (videoAdJson2[0] == null || videoAdJson2[0].equals("") || videoAdJson2[1] == null || videoAdJson2[1].equals("")) {
                        deleteVideoJson();
                        throw new IOException(decode(stringData[528], stringData[894], 333));
                    }
                    new VideoAdLoader(context, main, messageHandler).showCached(videoAdJson2[0], videoAdJson2[1]);
                    break;
                }
                // Reached only for types not listed above; a null type is already rejected by the
                // precondition checks.
                default: {
                    throw new IOException(decode(stringData[43], stringData[55], stringData[55] | 0x344));
                }
            }
        }
        catch (Exception e) {
            // The original exception's type and stack are not kept; only the message is passed on.
            Logger.warn(decode(37, 37, stringData[180]) + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Replays queued requests in a fixed order: smartwall, overlay, appwall, video, interstitial,
     * then the banner. Each replay goes through the normal method, so the throttle, showing and
     * enabled checks all apply again.
     */
    protected final void enableAd() {
        try {
            Logger.debug(decode(stringData[14], 37, 182));
            if (pendingRequests.containsKey(AdType.smartwall.toString())) {
                startInterstitialAd(AdType.smartwall);
            }
            if (pendingRequests.containsKey(AdType.overlay.toString())) {
                startInterstitialAd(AdType.overlay);
            }
            if (pendingRequests.containsKey(AdType.appwall.toString())) {
                startInterstitialAd(AdType.appwall);
            }
            if (pendingRequests.containsKey(AdType.video.toString())) {
                startInterstitialAd(AdType.video);
            }
            if (pendingRequests.containsKey(AdType.interstitial.toString())) {
                startInterstitialAd(AdType.interstitial);
            }
            if (pendingRequests.containsKey(decode(stringData[283], -stringData[53], 914))) {
                // The activity is read from the second queue key written by start360BannerAd.
                start360BannerAd((Activity) pendingRequests.get(decode(stringData[37], 65, 514)));
            }
        }
        catch (Exception e) {
            Logger.warn(decode(stringData[354], 37, 252), e);
        }
    }

    /**
     * Removes the banner and its close image, then tells the listener. It is not synchronized, and
     * every failure is only logged.
     */
    @Override
    public final void remove360BannerAd(final Activity activity) {
        try {
            // Errors here, including a null activity or a content view that is not a FrameLayout,
            // are swallowed so the banner removal below still runs.
            try {
                final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
                final ImageView closeImage = (ImageView) content.findViewById(439759797);
                if (closeImage != null) {
                    content.removeView(closeImage);
                }
            }
            catch (Throwable t) {}
            if (activity != null) {
                // Uses the same id that start360BannerAd gives the outer layout, and removes the
                // layout from whatever parent addContentView attached it to.
                final RelativeLayout adLayout = (RelativeLayout) activity.findViewById(70700);
                if (adLayout != null) {
                    ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                }
            }
            // The listener is told only if the constructor created the MessageHandler.
            if (Main.messageHandler != null) {
                Main.messageHandler.onCloseListener();
            }
        }
        catch (Exception e) {
            Logger.warn(decode(stringKey + 4, stringKey + 8, 405));
        }
    }

    // Decodes an obfuscated string from stringData
    private static String decode(int length, int value, int offset) {
        byte[] data = stringData;
        // The output has length + 2 bytes. The first byte is value + 32, and each next byte is the
        // previous one minus a byte of stringData minus 1, reading from index offset + 4 onward.
        int size = length + 2;
        int current = value + 32;
        int index = offset + 4;
        byte[] chars = new byte[size];
        int position;
        if (data == null) {
            index++;
            current = -size + current - 1;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            // Only the low 8 bits are stored. Example: with value 40 the first byte is 72; a delta
            // of -5 gives 72 + 5 - 1 = 76.
            chars[position] = (byte) current;
            if (next == size) {
                // With high byte 0, each stored byte becomes a char from 0 to 255. The string is
                // interned, so repeated calls with the same arguments return the same instance.
                return new String(chars, 0).intern();
            }
            byte delta = data[index];
            index++;
            current = -delta + current - 1;
            position = next;
        }
    }
}
