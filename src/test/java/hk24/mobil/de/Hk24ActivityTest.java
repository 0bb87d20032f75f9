/*
 * Robolectric tests that drive Hk24Activity through launch with and without a connected network,
 * opening the portal from the start button, simulated WebViewClient callbacks, the back key and
 * orientation changes. Helpers build the activity with setup(), which runs it through create,
 * start and resume, and fake connectivity by changing the shadow ConnectivityManager before
 * launch. Most tests call the registered WebViewClient's callbacks directly, so no real page ever
 * loads and each load step happens only when the test triggers it.
 */
package hk24.mobil.de;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Hk24ActivityTest {
    /**
     * URL the start button is expected to load; it is also passed as the url argument to the
     * simulated callbacks.
     */
    private static final String PORTAL = "https://m.chamber-portal.example/";
    /**
     * Only a key-down event; the offline back test adds its own key-up so the back press
     * completes.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private ActivityController<Hk24Activity> start() {
        return Robolectric.buildActivity(Hk24Activity.class).setup();
    }

    /**
     * The network must be set before start(), because the tests expect the layout choice to be
     * made during setup; null means there is no active network at all.
     */
    private ActivityController<Hk24Activity> startOffline(NetworkInfo network) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        return start();
    }

    private Hk24Activity openPortal() {
        Hk24Activity activity = start().get();
        activity.findViewById(R.id.btn_towebview).performClick();
        return activity;
    }

    /**
     * Gets the client the activity registered on its WebView, so tests can fire page events by
     * hand.
     */
    private WebViewClient client(Hk24Activity activity) {
        return shadowOf(activity.mWebView).getWebViewClient();
    }

    private int visibility(Hk24Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Reads the view through controller.get() after the change, so the result is right whether the
     * activity was recreated or kept; it returns the drawable resource the view's background was
     * created from.
     */
    private int rotate(ActivityController<Hk24Activity> controller, String orientation, int id) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        return shadowOf(controller.get().findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startWithNetworkShowsStartButton() {
        assertEquals(View.VISIBLE, visibility(start().get(), R.id.btn_towebview));
    }

    @Test
    public void startWithoutConnectedNetworkShowsFallback() {
        // Both a missing network and a disconnected Wi-Fi network must show the fallback layout in
        // place of the start layout, which has no start button.
        for (NetworkInfo network : new NetworkInfo[] {null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)}) {
            Hk24Activity activity = startOffline(network).get();
            assertNotNull(activity.findViewById(R.id.fallback_layout1));
            assertNull(activity.findViewById(R.id.btn_towebview));
        }
    }

    @Test
    public void startButtonLoadsPortalThenShowsIt() {
        Hk24Activity activity = openPortal();
        assertEquals(PORTAL, shadowOf(activity.mWebView).getLastLoadedUrl());
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        // The progress bar stays visible until onPageFinished is fired by hand.
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar1));

        client(activity).onPageFinished(activity.mWebView, PORTAL);
        assertEquals(View.GONE, visibility(activity, R.id.progressBar1));
        // The start button is expected to become INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.btn_towebview));
        assertEquals(View.VISIBLE, visibility(activity, R.id.hkview));
    }

    @Test
    public void webLinksLoadInWebViewButMailAndTelLinksDoNot() {
        Hk24Activity activity = openPortal();
        WebView view = activity.mWebView;
        client(activity).onPageFinished(view, PORTAL);
        // Returning true means the activity handles the link itself, here by loading it in the
        // same WebView and showing the progress bar again.
        assertTrue(client(activity).shouldOverrideUrlLoading(view, PORTAL + "a"));
        assertEquals(PORTAL + "a", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar1));

        // Mail and tel links are also consumed, but the WebView's last loaded URL must stay
        // unchanged.
        for (String link : new String[] {"mailto:info@example.org", "tel:0800123"}) {
            assertTrue(client(activity).shouldOverrideUrlLoading(view, link));
            assertEquals(PORTAL + "a", shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void loadErrorShowsToastAndFallback() {
        Hk24Activity activity = openPortal();
        client(activity).onReceivedError(activity.mWebView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", PORTAL);
        // The toast is a fixed message followed by the error description passed to
        // onReceivedError.
        assertEquals("Seite konnte nicht geladen werden net::ERR", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.fallback_layout1));
    }

    @Test
    public void backKeyGoesBackInWebViewOrLeavesFallback() {
        Hk24Activity activity = openPortal();
        // Before the first page finishes, the back key is not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));

        client(activity).onPageFinished(activity.mWebView, PORTAL);
        shadowOf(activity.mWebView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(activity.mWebView).getGoBackInvocations());

        // With no network the back press falls through to default handling, and the full down/up
        // pair finishes the activity.
        Hk24Activity offline = startOffline(null).get();
        offline.dispatchKeyEvent(BACK);
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void rotationSwapsStartAndNoInternetArt() {
        ActivityController<Hk24Activity> controller = start();
        // Switching to landscape and then back to portrait checks that the artwork changes in both
        // directions.
        assertEquals(R.drawable.hk24_start_land, rotate(controller, "+land", R.id.btn_towebview));
        assertEquals(R.drawable.hk24_start, rotate(controller, "+port", R.id.btn_towebview));

        controller = startOffline(null);
        assertEquals(R.drawable.hk24_nointernet_land, rotate(controller, "+land", R.id.fallback_layout1));
        assertEquals(R.drawable.hk24_nointernet, rotate(controller, "+port", R.id.fallback_layout1));
    }
}
