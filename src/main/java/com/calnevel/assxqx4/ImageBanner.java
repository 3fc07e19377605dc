/*
 * Shows one ad as a transparent WebView, either by loading the ad's URL or by building HTML from
 * the ad's fields. A touch-down either arms URL interception for markup ads or runs the ad's
 * action type directly. Taps are routed through handleClick and onAdClicked, which open the
 * target, fire click trackers and let the owning AdView fetch again. sendTracker reports
 * impressions, clicks and errors on background threads. Every string literal is rebuilt at run
 * time by decodeString from the shared byte table.
 */
package com.calnevel.assxqx4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

final class ImageBanner extends WebView {
  /**
   * Read only by decodeString, which takes each string from a run of consecutive entries. Other
   * code also indexes single entries and passes them to decodeString as arguments.
   */
  private static final byte[] encodedStrings = {
    101, 52, -122, -11, 28, -71, 4, -3, 3, 0, -11, 59, 27, -17, -8, 11, -4, -4, 8, 72, -65, 2, -12,
    1, 10, -12, 83, -68, -16, 18, -8, -5, 59, 27, 14, -54, -8, 2, -5, 55, 3, 14, -68, 17, 39, 3, 14,
    -68, 3, 53, -44, 1, 4, -2, 83, -81, 14, -10, 2, -2, -1, 12, -4, 8, 72, -72, -9, 84, -78, 10, 1,
    57, -48, 18, -8, -5, 59, 27, -55, 17, 39, 3, -41, -8, 2, -5, 85, -66, -11, 4, -2, -2, 54, 23, 3,
    -71, 4, -3, 3, 0, -11, 56, 28, 14, -68, 20, 0, -9, 8, 40, 3, 14, -52, -4, -12, 57, 14, -68, 17,
    39, 3, -55, 3, 53, 3, -55, 17, 39, 3, -41, -8, 2, -5, 85, -82, 11, -16, 22, 41, 12, 19, -66, -11,
    4, -2, -2, 54, 23, -12, -14, 14, -50, 37, 3, -37, -15, 53, 3, 14, -54, -8, 2, -5, 55, -36, -7, 22,
    -10, 4, 6, 69, -64, -2, 69, -83, -4, 10, 12, 70, -69, -8, -2, 83, -65, 2, -12, 1, 10, -12, 83, -64,
    -2, 55, 16, -18, 5, -30, -12, 1, 10, -12, 83, -34, 1, 36, -32, -34, -14, 70, 1, 1, 1, 1, -30, -12,
    1, 10, -12, 83, -84, 4, 7, 77, -32, -34, -14, 70, 1, 1, 1, 1, -22, 3, 14, -68, 17, 39, -32, -4, 85,
    -64, 0, -9, 8, 70, -83, 6, 80, -81, 14, 2, -4, -8, 14, 3, -16, 59, 27, -44, 1, 4, -2, 83, -78, 13,
    1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -71, 8, -12, 11, -7, 4, -4, 8, 72, -66, -8, 4, 7,
    -7, -28, 7, 77, -72, -9, 84, -77, -6, 10, 1, 2, 15, 26, -10, 14, -50, -12, 12, -20, 60, 3, 14, -56,
    -11, 8, 2, 47, -44, 1, 4, -2, 83, -78, 13, 1, -17, 4, 1, 14, 2, 69, -86, 16, 0, -2, 8, 70, -75,
    12, -13, 12, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 57, 27, -34, 69, -72, -4, 79, -83, 16, -13, 0,
    85, -76, -1, 12, 0, 56, -30, -12, 1, 10, -12, 83, -34, -9, 46, -32, -34, -14, 70, 1, 1, 1, 1, 16,
    -18, 5, 70, -56, -11, 8, 2, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0, -4, 14, 8, 40, 21,
    11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46, 11, -10, -65, 66, 14,
    -67, 0, -4, 14, 8, 40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 60, -58, -7, -8, 3, -4, 3,
    12, 10, -21, 4, 7, 48, 13, -52, 4, 7, 19, 27, -43, -11, 8, 2, 47, 3, -43, 4, 5, -2, 39, 3, -54, 0,
    -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -65, 66, 14, -67, 0, -4, 14, 8,
    40, 3, 14, -56, 4, 5, -2, 39, 3, -37, -12, 12, -20, 90, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7,
    5, -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, 2, -1, 1, 21, -22, 53, -22, 3, -37, 37, -54,
    0, -4, 14, 8, 40, 21, 11, -90, 15, 13, -16, 12, -1, -4, 53, 11, -10, -52, 16, -2, 1, -4, -4, 8, 46,
    11, -10, 28, -86, 15, 6, -15, 13, 47, 27, -3, -2, -18, 2, -4, -8, 14, 3, -16, 12, -4, 8, 42, 1, 31,
    28, -86, 15, 6, -15, 13, 47, 27, -39, -4, -12, 87, -82, 0, -4, 14, 8, 41, 23, -58, 2, -1, -7, 5,
    -10, 4, -5, 8, 11, 56, -53, -11, 4, -2, -2, 57, 27, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82,
    15, -8, 11, -4, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -72, -3, -2, -18, 2, -4, -8, 14, 3, -16,
    85, -84, 4, 7, 77, -72, -9, 84, -77, -6, 10, 1, 51, 27, 15, -14, 41, -20, -23, 21, -12, 31, -36,
    10, 12, 21, -22, 3, -55, 20, 0, -9, 8, 40, 3, -55, 3, 53, -65, 66, 14, -67, 0, -4, 14, 8, 40, 53,
    -44, 1, 4, -2, 83, -72, -3, -2, -1, 14, -13, 1, 11, -5, -3, 6, 53, 27, -8, 3, -86, 15, 6, -15, 13,
    44, 28, -44, 1, 4, -2, 83, -86, 16, 0, -2, 8, 70, -82, 15, -8, 11, -4, -4, 8, 72, -66, -8, 4, 7,
    -7, -48, 18, -8, -5, 85, -84, 4, 7, 77, -77, -6, 10, 1, -55, 17, 69, -81, 4, -7, 5, 4, 16, -12, 50,
    23, -10, 12, 8, -64, -10, 4, 3, -6, 50, 23, -59, -1, -8, -5, 16, -12, 76, -22, 3, -44, -3, 7, 72,
    -64, -10, -7, 56, 23, -65, 7, -11, 2, 72, 8, -82, 0, -4, 14, 8, 41, 23, -72, 16, -2, 1, -4, -4, 8,
    46, 27, -17, 12, 8, -82, 2, 16, 39, 23, 2, -19, -22, 2, -1, -9, -34, 69, -72, -4, 79, -83, 16, -13,
    0, 85, -76, -1, 12, 0, 56, 15, -50, -17, -8, 11, -4, -4, 8, 72, -72, 3, -6, 0, -2, 14, 2, 55, -18,
    2, -4, -8, 14, 3, -16, 85, -84, 4, 7, 51, 27, -44, -3, 7, 72, -82, 2, 16, 39, 28
  };
  /**
   * Set on each touch-down for ads with type above zero, and cleared by handleClick. While it is
   * set, the next load of any URL other than the ad content counts as a click.
   */
  private boolean urlInterceptEnabled;
  /**
   * Attachment state kept by the attach and detach overrides, because isAttached cannot use the
   * platform check before KitKat.
   */
  private boolean attachedToWindow;
  private AdView adView;
  private AdData adData;
  /**
   * May be null; it is notified only when a view animation ends.
   */
  private AdViewBase.Callback animationListener;
  private boolean isTestMode;
  /**
   * Taken from adView.messageHandler and never null-checked, so the AdView passed in must already
   * have its handler set.
   */
  private AdListener callbackHandler;
  private static int salt = 25;
  /**
   * Constructor
   *
   * @param width targetWidth
   * @param height targetHeight
   * @param loadHandler Loading events listener
   * @param adData banner data
   * @param adView banner view
   * @param listener Callback instance
   * @param isTestMode Test Mode
   * @throws Exception Any Exception
   */
  @SuppressLint("SetJavaScriptEnabled")
  public ImageBanner(Context context, int width, int height, final Handler loadHandler,
      AdData adData, AdViewBase.Callback listener, boolean isTestMode, AdView adView) throws Exception {
    super(context);
    try {
      // adView is dereferenced here, so a null adView throws before any setting is applied; the
      // outer catch then logs, sends an error tracker and rethrows.
      callbackHandler = adView.messageHandler;
      this.isTestMode = isTestMode;
      animationListener = listener;
      this.adView = adView;
      this.adData = adData;
      setVerticalScrollBarEnabled(false);
      setHorizontalScrollBarEnabled(false);
      WebSettings settings = getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setLoadWithOverviewMode(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setUseWideViewPort(false);
      settings.setJavaScriptCanOpenWindowsAutomatically(false);
      try {
        // The guarded call is wrapped in its own catch, so a failure here never stops
        // construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          settings.setPluginState(WebSettings.PluginState.ON);
      } catch (Throwable t) {
        // plugin state is optional
      }
      // Transparent, so the ad markup is drawn straight over the parent layout.
      setBackgroundColor(Color.TRANSPARENT);
      setWebViewClient(new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
          // Loads triggered by a page the user tapped are treated as clicks, and that load is
          // stopped. The ad's own content URL always loads, so type-4 ads can still render after a
          // tap.
          if (urlInterceptEnabled && !url.equals(adData.getContent())) {
            handleClick(url);
            stopLoading();
          } else {
            super.onLoadResource(view, url);
          }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          if (urlInterceptEnabled && !url.equals(adData.getContent())) {
            handleClick(url);
          } else
            view.loadUrl(url);
          // Always returns true, so the WebView never navigates by itself: the URL is either
          // handed to handleClick or reloaded here.
          return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          // Error trackers go out only if the ad enables them; see sendTracker.
          sendTracker(AdViewBase.EVENT_BANNER_ERROR);
          if (null != loadHandler) {
            // What 8 and 0 mean to loadHandler is defined by its owner. This view only sends 8 on
            // an error and 0 when a page finishes.
            loadHandler.sendEmptyMessage(8);
            Logger.debug();
          }
          callbackHandler.onAdError(description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          if (null != loadHandler) {
            loadHandler.sendEmptyMessage(0);
          }
          try {
            sendTracker(AdViewBase.EVENT_BANNER_IMPRESSION);
            // Impression URLs are nulled after their fetch thread starts, so a later
            // onPageFinished for the same ad, such as after a click-triggered reload, does not
            // fire them again.
            if (adData.getImpressionUrls() != null && adData.getImpressionUrls().length > 0) {
              String[] urls = adData.getImpressionUrls();
              new Thread(new UrlFetcher(AdUtils.getRequestConfig(), urls), decodeString(encodedStrings[15], 321, -encodedStrings[339])).start();
              adData.setImpressionUrls(null);
            }
          } catch (Exception e) {
            Logger.logException(decodeString(encodedStrings[318], 269, encodedStrings[468]), e);
          }
          Logger.debug();
          // Called even when impression tracking threw, because that exception is caught just
          // above.
          callbackHandler.onAdLoadedListener();
        }
      });
      // Looks up by reflection a public method taking an int and a Paint, then invokes it with 1
      // and null. A missing method is ignored silently; other failures are only printed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        try {
          byte offset = encodedStrings[23];
          Method method = getClass().getMethod(decodeString(offset, offset | 218, encodedStrings[436]), int.class, Paint.class);
          method.invoke(this, 1, null);
        }catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
        // Sized from the AdView, not from the width and height arguments. Those arguments are used
        // only inside the generated HTML.
        setLayoutParams(new FrameLayout.LayoutParams(this.adView.getAdWidth(), this.adView
                .getAdHeight()));
      // Type 4 loads the content as a URL, types above zero treat the content as markup, and zero
      // or negative types build HTML from the image, icon and text fields.
      if (adData.getAdType() == 4) {
        // An empty or null URL is turned into an exception, which the outer catch logs, reports as
        // an error tracker and rethrows to the caller.
        if (null == adData.getContent() || adData.getContent().isEmpty()) {
          throw new NullPointerException(decodeString(encodedStrings[612], 627, -encodedStrings[438]));
        }
        loadUrl(adData.getContent());
      } else if (adData.getAdType() > 0) {
        // The width and height are placed in a prefix, and the ad's raw content is appended after
        // it unchanged.
        String html = decodeString(encodedStrings[101], 357, encodedStrings[138]) + width
                + decodeString(encodedStrings[71], 915, -encodedStrings[27]) + height + decodeString(encodedStrings[71], 195, -encodedStrings[438]);
        html += adData.getContent();
        loadDataWithBaseURL(null, html,
                decodeString(encodedStrings[9], 532, encodedStrings[170]),
                decodeString(encodedStrings[612], 617, 73), null);
      } else {
        String html = "";
        // The template string chooses between two layouts: one with icon, image, title and
        // subtitle styled by getTextStyle, and one with only the image sized to height and width.
        if (adData.getTemplate().equals(decodeString(encodedStrings[9], 726, 74))) {
          html += decodeString(encodedStrings[101], 444, encodedStrings[9]) + adData.getIconUrl() + decodeString(encodedStrings[71], 364, 74);
          html += decodeString(encodedStrings[101], 298, encodedStrings[468]) + adData.getIconUrl() + decodeString(encodedStrings[71], 306, encodedStrings[170])
                  + width + decodeString(encodedStrings[71], 915, -encodedStrings[27]) + height + decodeString(encodedStrings[71], 208, -encodedStrings[171]);
          html += decodeString(encodedStrings[101], 121, encodedStrings[221]) + adData.getImageUrl() + decodeString(encodedStrings[222], 688, -encodedStrings[5]);
          html += decodeString(encodedStrings[101], 841, salt | 36) + adData.getTextStyle() + decodeString(encodedStrings[222], 361, 73) + adData.getTitle()
                  + decodeString(encodedStrings[101], 769, salt | 38);
          html += decodeString(encodedStrings[101], 803, encodedStrings[378] - 1) + adData.getTextStyle() + decodeString(encodedStrings[222], encodedStrings[808] - 1, encodedStrings[826]) + adData.getSubtitle()
                  + decodeString(encodedStrings[101], 885, salt | 36);
          html += decodeString(encodedStrings[101], 816, -encodedStrings[171]) + decodeString(encodedStrings[101], 613, -encodedStrings[171]);
          loadDataWithBaseURL(null, html, decodeString(encodedStrings[9], 532, encodedStrings[170]),
                  decodeString(encodedStrings[612], 617, 73), null);
        } else {
          html += decodeString(encodedStrings[101], 524, encodedStrings[303]);
          html += decodeString(encodedStrings[101], encodedStrings[9], -encodedStrings[27]) + adData.getImageUrl() + decodeString(-encodedStrings[134], salt | 800, -encodedStrings[27]) + height
                  + decodeString(-encodedStrings[134], 166, encodedStrings[170]) + width + decodeString(-encodedStrings[134], 771, -encodedStrings[339]);
          html += decodeString(encodedStrings[101], 613, -encodedStrings[171]);
          loadDataWithBaseURL(null, html, decodeString(encodedStrings[9], 532, encodedStrings[170]),
                  decodeString(encodedStrings[612], 617, 73), null);
        }
      }

    } catch (Exception e) {
      Logger
              .logException(
                      decodeString(encodedStrings[318], 600, encodedStrings[138]),
                      e);
      // The error tracker is sent before the rethrow, so the caller still gets the original
      // exception.
      sendTracker(AdViewBase.EVENT_BANNER_ERROR);
      throw e;
    }
  }

  /**
   * Set HTML String to WebView
   *
   * @param baseUrl
   *          baseURL
   * @param data
   *          html
   * @param mimeType
   *          of data
   * @param encoding
   *          encoding
   * @param historyUrl
   *          history URL
   */
  @Override
  public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }

  /**
   * Handles user clicks on a particular view
   *
   * @param url
   *          to follow
   */
  private synchronized void handleClick(final String url) {
    // Cleared first, even on the early return, so a single touch-down produces at most one
    // intercepted click.
    urlInterceptEnabled = false;
    try {
      if (null == url || url.equals("")) {
        Logger.error(decodeString(-encodedStrings[202], 240, encodedStrings[101]));
        return;

      }
      Logger.log(decodeString(-encodedStrings[202], 319, -encodedStrings[171]));
      // Test mode opens the URL without any tracker or onAdClicked call.
      if (isTestMode) {
        // test mode
        Logger.debug(decodeString(encodedStrings[698], 564, 62));
        AdHelper.openUrl(getContext(), url);

      } else if (adData.isDirectClick()) {
        Logger.debug(decodeString(-encodedStrings[202], encodedStrings[264], -encodedStrings[171]) + url);
        AdHelper.openUrl(getContext(), url);
        onAdClicked(true);
      } else {
        // Append click urls
        String clickUrl;
        // The target is URL-encoded so it survives as a query value appended to the click tracker
        // URL.
        String encodedTarget = URLEncoder.encode(url, decodeString(encodedStrings[612], 617, 73));
        String clickApiUrl = adData.getTrackerUrl(AdViewBase.EVENT_BANNER_CLICK);
        // Built before the null check. If clickApiUrl is null or empty, the result is discarded
        // and the raw URL is opened instead.
        String trackedClickUrl = clickApiUrl + decodeString(-encodedStrings[68], 462, -encodedStrings[20]) + encodedTarget;


        if (null != clickApiUrl && !(clickApiUrl.equals("")))
          clickUrl = trackedClickUrl;
        else
          clickUrl = url;
        Logger.debug(decodeString(-encodedStrings[202], encodedStrings[264], -encodedStrings[171]) + clickUrl);
        AdHelper.openUrl(getContext(), clickUrl);
        // The tracker entry is cleared and onAdClicked is told not to send it, because opening
        // clickUrl already passes through the tracker.
        adData.clearTracker(AdViewBase.EVENT_BANNER_CLICK);
        onAdClicked(false);
      }
    } catch (Exception e) {
      Logger.logException(decodeString(encodedStrings[44] - 1, 682, encodedStrings[101]),
              e);
      sendTracker(AdViewBase.EVENT_BANNER_ERROR);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      // Markup ads handle their own taps: the event goes on to the WebView with interception
      // armed, so whatever URL the markup loads next becomes the click.
      if (adData.getAdType() > 0) {
        urlInterceptEnabled = true;
        return super.dispatchTouchEvent(ev);

      } else {
        String type;
        try {
          // A null action type throws a NullPointerException here. That is caught below and
          // reported as a banner error, and the down event is still consumed.
          type = adData.getActionType();

          if (type.equalsIgnoreCase(decodeString(encodedStrings[808], encodedStrings[698], -encodedStrings[339]))) {

            Logger.log(decodeString(encodedStrings[808], 706, encodedStrings[11]));
            handleClick(adData.getClickUrl());

          } else if (type.equalsIgnoreCase(decodeString(encodedStrings[808], 367, 74))) {

            Logger.log(decodeString(encodedStrings[808], 723, encodedStrings[311]));
            AdHelper.openTarget(getContext(), adData.getActionTarget());
            onAdClicked(true);

          } else if (type.equalsIgnoreCase(decodeString(encodedStrings[808], encodedStrings[468], 74))) {

            Logger.log(decodeString(encodedStrings[808], 549, encodedStrings[311]));
            AdHelper.openTargetWithText(getContext(), adData.getActionText(), adData.getActionTarget());
            onAdClicked(true);

          } else {

            // An unknown action type is only logged, and the touch is passed to the WebView.
            Logger.warn(decodeString(-encodedStrings[395], 755, encodedStrings[468]) + type);
            return super.dispatchTouchEvent(ev);
          }
        } catch (Exception e) {
          Logger.logException(decodeString(encodedStrings[318], 661, -encodedStrings[395]),
                  e);
          sendTracker(AdViewBase.EVENT_BANNER_ERROR);
        }

      }
      // Consumed: for template ads handled above, the WebView never sees this down event.
      return true;
    } else {
      return super.dispatchTouchEvent(ev);
    }
  }

  @Override
  protected void onAnimationEnd() {
    // The superclass runs first, so the listener sees the view after its animation has finished.
    super.onAnimationEnd();
    if (null != animationListener) {
      animationListener.onComplete();
    }
  }

  private void onAdClicked(boolean sendClickTracker) {
    try {
      if (sendClickTracker) {
        sendTracker(AdViewBase.EVENT_BANNER_CLICK);
      }

      // Fire click tracker
      if (adData.getClickTrackerUrls() != null && adData.getClickTrackerUrls().length > 0) {
        String[] urls = adData.getClickTrackerUrls();
        new Thread(new UrlFetcher(AdUtils.getRequestConfig(), urls), decodeString(encodedStrings[43], 167, encodedStrings[826])).start();
        adData.setClickTrackerUrls(null);
      }
      callbackHandler.onAdClickedListener();
      // Marks the owning AdView as ready to fetch again and zeroes its last fetch time, so a new
      // ad can load right after a click.
      adView.canFetchAd = true;
      adView.lastAdfetchedTime = 0;
    } catch (final Exception e) {
      Logger.logException(decodeString(encodedStrings[318], 158, encodedStrings[49]), e);
    }
  }

  private void sendTracker(final int trackerId) {
    synchronized (this) {
      // Test mode sends no trackers at all, including error trackers.
      if (isTestMode) {
        Logger.debug(decodeString(encodedStrings[698], encodedStrings[378] - 1, encodedStrings[378] - 1));
        return;
      } else {
        try {
          AdRequest.init(getContext());
          // Error events are dropped unless the ad enables error tracking; impression and click
          // events always go on to the URL lookup.
          if (!adData.isErrorTrackingEnabled()
                  && trackerId == AdViewBase.EVENT_BANNER_ERROR) {
            Logger.debug(decodeString(encodedStrings[318], 869, encodedStrings[39]));
            return;
          } else {
            Logger.log(decodeString(33, 906, encodedStrings[101]));
            // An empty or missing URL for this event is only logged. adData is not changed, so a
            // later call may retry.
            final String trackerUrl = adData.getTrackerUrl(trackerId);
            Logger.debug(decodeString(encodedStrings[318], 847, -encodedStrings[5]) + trackerId
                    + decodeString(encodedStrings[19], 450, -encodedStrings[5]) + trackerUrl);
            if (trackerUrl != null && !trackerUrl.equals("")) {
              AdCallback<String> request = new AdCallback<String>() {
                @Override
                public void onResult(String data) {
                  Logger.log("Banner Data: " + data);
                  // Runs when UrlFetcher reports a result, clearing the tracker so the same event
                  // is not sent twice for this ad.
                  adData.clearTracker(trackerId);
                }

                @Override
                public void execute() {
                  // The fetch runs on its own thread named "ib". onResult therefore runs off the
                  // UI thread, assuming UrlFetcher calls it from run.
                  new Thread(new UrlFetcher(
                          AdUtils.getRequestConfig(), trackerUrl, this), "ib").start();
                }
              };
              // execute is called right away; AdCallback is used only so onResult can clear the
              // tracker when the fetch completes.
              request.execute();
            } else {
              Logger.log(decodeString(encodedStrings[318], 134, -encodedStrings[171]));
            }
          }
        } catch (final Exception e) {
          Logger.error(decodeString(encodedStrings[318], salt | 160, encodedStrings[11])
                  + e.getMessage());
        }
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // The flag is set before the superclass call, so code running during attachment already sees
    // true.
    attachedToWindow = true;
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    attachedToWindow = false;
    super.onDetachedFromWindow();
  }

  boolean isAttached() {
    // From KitKat on, the platform method is used and attachedToWindow is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      return isAttachedToWindow();
    else
      return attachedToWindow;
  }

  /**
   * Rebuilds a string from encodedStrings. seed sets the length, length sets where reading starts,
   * and offset sets the first character. Callers vary how they compute these (table entries,
   * negations, ORs with salt), but only the three resulting ints matter.
   */
  private static String decodeString(int offset, int length, int seed) {
    // For example, seed 74 gives a 4-character string and seed 73 a 5-character one. A seed of 78
    // or more gives zero or a negative length; zero makes the loop below write past the empty
    // array.
    int len = 78 - seed;
    // Length 617 starts reading at table index 302. Reads go forward len - 1 entries, so start +
    // len - 2 must stay inside the table.
    int start = 919 - length;
    byte[] encoded = encodedStrings;
    // The first character is 116 - offset, cast to a byte.
    int key = 116 - offset;
    byte[] byteArr = new byte[len];
    int i = 0;
    if (encoded == null) {
      start++;
      key = -key + len + 1;
    }
    // each character is the previous one minus the next table value plus one
    while (true) {
      // Each step stores the current key as one byte, keeping only its low 8 bits.
      byteArr[i++] = (byte) key;
      if (i == len) {
        return new String(byteArr, 0).intern();
      }
      key = -encoded[start++] + key + 1;
    }
  }
}
