/*
 * Runs MainActivity and ApiManager under Robolectric against the ApiServer from stubs, covering
 * the startup version request, the domain test, session cookies and quick login. Each test takes a
 * free port, starts the server there and sets it as the HTTPS proxy; answers come from background
 * threads and are delivered when waitFor idles the main looper. Results are read from
 * MainActivity's log lines or from the strings the apiManager() callback adds to results. System
 * properties and Utility's static state outlive a test, so setUp and tearDown reset them.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.Utility;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Filled by the apiManager() callback with "apiName isSuccess result", e.g. "keep_session true
     * new".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * A new instance per test gives each test its own port, free when probed.
     */
    private final int port = freePort();
    private final String server = "http://127.0.0.1:" + port;
    private ApiServer apiServer;

    @BeforeClass
    public static void trustTheStandIn() throws IOException {// before the first HTTPS call makes the default trust
        // Creates the key store file if needed, so the trust store path set below exists before it
        // is used.
        ApiServer.keyStore();
        System.setProperty("javax.net.ssl.trustStore", ApiServer.KEYSTORE.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.KEYSTORE_PASSWORD);
    }

    @Before
    public void setUp() {
        Utility.setApiServer(context, "");// Utility's state outlives a test: no domain test is running
    }

    @After
    public void tearDown() throws IOException {
        // Later tests and direct calls would otherwise still go through this test's proxy port,
        // now closed.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        if (apiServer != null) {
            apiServer.stop();
        }
    }

    //region START, VERSION AND DOMAIN TEST (MainActivity)
    @Test
    public void startSavesTheFirstDomainThatAnswersOnly() throws Exception {
        // Two domains that both reach the same server, so both keepSession answers succeed.
        startServer(server, "http://localhost:" + port);
        List<String> saved = new ArrayList<>();
        // Records each preference write, so a second domain saving over the first would show as a
        // second entry.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (preferences, key) -> saved.add(preferences.getString(key, ""));
        preferences.registerOnSharedPreferenceChangeListener(listener);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both keep_session answers, not just the first save, so a save made by the
        // second would be caught.
        waitFor(() -> logs().stream().filter(log -> log.startsWith(ConstantValue.API_KEEP_SESSION)).count() == 2);

        // The version answer is logged first, with an empty result.
        assertEquals("get_version: success=true, result=", logs().get(0));
        assertEquals(1, saved.size());
        assertEquals(saved.get(0), Utility.getApiServer(context));
    }

    @Test
    public void getVersionFallsBackToTheSecondServer() throws Exception {
        startServer(server);
        System.setProperty("http.nonProxyHosts", "api-one.example");// the first server's host then doesn't resolve

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !Utility.getApiServer(context).isEmpty());

        assertEquals("get_version: success=true, result=", logs().get(0));
        assertEquals(server, Utility.getApiServer(context));
    }

    @Test
    public void getVersionFailsWhenBothServersFail() throws Exception {
        // A proxy on a port nobody listens on makes every HTTPS call fail with a refused
        // connection, hence CONNECT_CODE.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(freePort()));

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !logs().isEmpty());
        Thread.sleep(500);// a second report would have come by now
        // Delivers any answer that arrived during the sleep before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("get_version: success=false, result=" + ConstantValue.CONNECT_CODE), logs());
    }

    @Test
    public void domainsAreTestedThreeAtATime() throws Exception {
        // Group 0 holds the three closed domains and fails; the good server is index 3, reached
        // only by the second group.
        startServer(closed(), closed(), closed(), server);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !Utility.getApiServer(context).isEmpty());

        assertEquals(server, Utility.getApiServer(context));
    }

    @Test
    public void everyDomainFailingShowsServerMaintenance() throws Exception {
        // All four fail across two groups, of three and of one; the test expects the maintenance
        // toast and no saved server.
        startServer(closed(), closed(), closed(), closed());

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(context.getString(R.string.server_maintenance), ShadowToast.getTextOfLatestToast());
        assertEquals("", Utility.getApiServer(context));
    }

    @Test
    public void savedServerIsKeptWhileItAnswers() throws Exception {
        startServer(server);
        // A different form of the server's address, so keeping it rather than re-saving from the
        // domain list is visible.
        String savedServer = "http://localhost:" + port;
        Utility.setApiServer(context, savedServer);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> logs().contains("test_cache_domain: success=true, result=new"));

        // Exactly two log lines: no keep_session from a domain test appears.
        assertEquals(List.of("get_version: success=true, result=", "test_cache_domain: success=true, result=new"), logs());
        assertEquals(savedServer, Utility.getApiServer(context));
    }

    @Test
    public void failingSavedServerMakesTheDomainsTested() throws Exception {
        startServer(server);
        // A closed port, so the check of the saved server fails.
        Utility.setApiServer(context, closed());

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> Utility.getApiServer(context).equals(server));

        assertEquals(server, Utility.getApiServer(context));
    }
    //endregion

    //region SESSION AND QUICK LOGIN (ApiManager on the app's context)
    @Test
    public void keepSessionSendsTheSessionCookieBack() throws Exception {
        startServer(server);
        Utility.setApiServer(context, server);
        ApiManager apiManager = apiManager();

        apiManager.keepSession("");
        waitFor(() -> results.size() == 1);
        // Waiting for the first answer means its cookie is stored and sent with this call, turning
        // "new" into "kept".
        apiManager.keepSession("");
        waitFor(() -> results.size() == 2);

        assertEquals(List.of("keep_session true new", "keep_session true kept"), results);
    }

    @Test
    public void quickLoginWithTheIssuedTokenSucceeds() throws Exception {
        startServer(server);
        Utility.setApiServer(context, server);
        preferences.edit().putString(ConstantValue.PREFERENCE_LOGIN_NAME, "alice").commit();
        ApiManager apiManager = apiManager();

        apiManager.getQuickLoginToken();
        waitFor(() -> results.size() == 1);
        // The token from the first answer must be stored before quickLogin runs, hence the wait
        // between them.
        apiManager.quickLogin();
        waitFor(() -> results.size() == 2);

        // The trailing space is an empty result string.
        assertEquals(List.of("get_quick_login_token true ", "quick_login true "), results);
    }

    @Test
    public void quickLoginWithAWrongTokenShowsTheErrorAndFails() throws Exception {
        startServer(server);
        Utility.setApiServer(context, server);
        // A token this server never issued, so it rejects the login.
        preferences.edit().putString(ConstantValue.PREFERENCE_LOGIN_NAME, "bob")
                .putString(ConstantValue.PREFERENCE_QUICK_LOGIN_TOKEN, "never-issued").commit();

        apiManager().quickLogin();
        waitFor(() -> results.size() == 1);

        assertEquals(List.of("quick_login false " + ConstantValue.ERROR_TOKEN_FAIL), results);
        assertEquals("Quick login failed: the token is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConnectionsComeBackAsTheirCodes() throws Exception {
        ApiManager apiManager = apiManager();

        // No server or proxy here: a closed port refuses the connection, and a .invalid host never
        // resolves.
        apiManager.keepSession(closed());
        apiManager.keepSession("http://nothing.invalid");
        waitFor(() -> results.size() == 2);

        // containsAll, as the two requests run on separate threads and may answer in either order.
        assertTrue(results.containsAll(List.of("keep_session false " + ConstantValue.CONNECT_CODE,
                "keep_session false " + ConstantValue.UNKNOWN_HOST_CODE)));
    }
    //endregion

    /** Starts the stand-in API server with the given domain list; BuildConfig's HTTPS API hosts reach it as the proxy. */
    private void startServer(String... domains) throws IOException {
        apiServer = new ApiServer(port, List.of(domains));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    private ApiManager apiManager() {
        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback((isSuccess, apiName, result) -> results.add(apiName + " " + isSuccess + " " + result));
        return new ApiManager(context, customCallBack);
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("MainActivity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Runs the main looper, where the answers arrive, until the condition holds or 15 seconds have passed. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 15 seconds, so the assertions that follow report what did not
        // happen.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String closed() {
        // The probe socket is already closed, so nothing listens there.
        return "http://127.0.0.1:" + freePort();
    }

    private static int freePort() {
        // Port 0 lets the system pick a free port; closing the socket releases it for the test to
        // use.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
