/*
 * Drives MemberService calls through the ResponseCallback paths against the backend from Robo,
 * then checks the cookie store and the local region and currency database. Each test scripts an
 * answer for a path, or takes the backend's default one, and issues a call with a Recorder. It
 * then blocks in Robo.await until the recorder's done flag flips, so assertions only run after a
 * callback has arrived. setUp empties ApiClient's cookie store before every test, because that
 * store is shared and the cookie test needs to start with none.
 */
package com.evvaro.trueshare.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.NormalProgressDialog;
import com.evvaro.trueshare.activity.welcome.WelcomeActivity;
import com.evvaro.trueshare.model.Currency;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.Region;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.PersistentCookieStore;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.service.database.LocalDataDao;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A service call and its callback paths, the cookies, the local database. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {
    /**
     * Taken fresh from Robo in each setUp; tests script answers per path on it and read back the
     * last query and cookie it received.
     */
    private StandInBackend backend;

    /** Records which callback the request layer chose. */
    static class Recorder<T> extends ResponseCallback<T> {
        T result;
        Integer code;
        String msg;
        /**
         * Only onFailure sets this; onError leaves it false, which lets a test tell a server error
         * code from an unusable or missing answer.
         */
        boolean failed;
        /**
         * Set last in every callback and polled by Robo.await, so it marks that the other fields
         * have been written.
         */
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            this.code = code;
            this.msg = msg;
            done = true;
        }

        @Override
        public void onFailure(Bundle param) {
            super.onFailure(param);
            failed = true;
            done = true;
        }
    }

    @Before
    public void setUp() {
        backend = Robo.backend();
        // The cookie manager is static and outlives each test; clearing it keeps one test's
        // session cookie from being sent in the next.
        ApiClient.getCookieManager().getCookieStore().removeAll();
    }

    /**
     * Scripts the raw JSON body for the profile path, runs one getProfile call and waits for any
     * callback; the caller checks which fields the Recorder filled.
     */
    private Recorder<JsonObject> profile(String answer) {
        backend.answer("/member/profile", answer);
        Recorder<JsonObject> recorder = new Recorder<>();
        MemberService.getProfile("u1", recorder);
        Robo.await(() -> recorder.done);
        return recorder;
    }

    @Test
    public void successDeliversTheParsedResult() {
        // No answer is scripted, so the backend's default profile is returned; the query check
        // shows the user name is sent as the first parameter.
        Recorder<JsonObject> recorder = new Recorder<>();
        MemberService.getProfile("lily", recorder);
        Robo.await(() -> recorder.done);
        assertEquals("莉莉", recorder.result.get("nickname").getAsString());
        assertTrue(backend.lastQuery("/member/profile").startsWith("userName=lily"));
    }

    @Test
    public void anotherRCodeGoesToOnErrorWithTheMessage() {
        // A non-success rCode goes to onError with the server's code and msg passed through, and
        // onSuccess never runs, so result stays null.
        Recorder<JsonObject> recorder = profile("{\"rCode\":3001,\"msg\":\"库存不足\"}");
        assertEquals(Integer.valueOf(3001), recorder.code);
        assertEquals("库存不足", recorder.msg);
        assertNull(recorder.result);
    }

    @Test
    public void expiredSessionLogsOutToWelcome() {
        // Logging in first is what makes the logout observable; rCode 2000 is the code this test
        // ties to an expired session.
        Robo.login(7, "u7");
        assertTrue(AccountManager.getInstance().isLoggedIn());

        Recorder<JsonObject> recorder = profile("{\"rCode\":2000,\"msg\":\"\"}");

        assertEquals(Integer.valueOf(2000), recorder.code);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The welcome screen is started from the application context, so the intent is read from
        // the application's shadow, not from an activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unparsableOrMissingAnswerGoesToOnFailure() {
        // A truncated body that cannot be parsed goes to onFailure, not onError.
        assertTrue(profile("{").failed);

        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at port 1 makes the connection itself fail, the second failure
        // path; finally puts the old value back so later requests reach the backend.
        System.setProperty("http.proxyPort", "1");
        try {
            Recorder<JsonObject> recorder = new Recorder<>();
            MemberService.getProfile("u1", recorder);
            Robo.await(() -> recorder.done);
            assertTrue(recorder.failed);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void callWithContextShowsItsProgressDialogUntilTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder<Member> recorder = new Recorder<>();
        // Passing an activity as the last argument makes the call show a progress dialog at once,
        // before any answer arrives.
        MemberService.loginByPhone("86", "13800000000", "1234", recorder, activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        Robo.await(() -> recorder.done);
        // The backend's login answer yields member 7, parsed into a Member; by then the dialog
        // must have been dismissed.
        assertEquals(Integer.valueOf(7), recorder.result.member_id);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLoadingDialogLeftByAClosedScreenGivesWayToTheNextScreens() {
        // The first screen is finished and destroyed while its loading dialog is still up, so the
        // next showLoading must not reuse that dialog.
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        NormalProgressDialog.showLoading(closed.get());
        closed.get().finish();
        closed.pause().stop().destroy();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        NormalProgressDialog.showLoading(next);
        NormalProgressDialog dialog = (NormalProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // assertSame on the dialog's context proves the shown dialog belongs to the new screen,
        // not to the destroyed one.
        assertSame(next, dialog.context);
        NormalProgressDialog.dismissLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverCookiesAreSentBackAndKeptAcrossARestart() {
        // Two calls are needed: the first receives the session cookie from the server and the
        // second sends it back, which is what lastCookie records.
        profile("{}");
        profile("{}");
        String cookie = backend.lastCookie();
        assertNotNull(cookie);
        assertTrue(cookie.startsWith("sid="));

        // setUp emptied the store, so the only cookie in it is the one the server set, which must
        // match what was sent.
        HttpCookie sent = ApiClient.getCookieManager().getCookieStore().getCookies().get(0);
        assertEquals(cookie, sent.getName() + "=" + sent.getValue());

        // A restart makes a new store, which reads the cookies kept by the one before.
        new PersistentCookieStore(TSApplication.getContext()).add(URI.create("http://www.shop-api.example/"), sent);
        // A second store built on the same context must read back exactly the cookie the first one
        // added, compared by equals on the HttpCookie.
        List<HttpCookie> kept = new PersistentCookieStore(TSApplication.getContext()).getCookies();
        assertEquals(Collections.singletonList(sent), kept);
    }

    @Test
    public void localDatabaseReadsRegionsAndCurrencies() {
        // Clearing the close-guard errors first means the final check sees only what these DAO
        // calls left open.
        ShadowCloseGuard.reset();
        LocalDataDao dao = new LocalDataDao();
        List<Region> provinces = dao.getProvinces();
        assertFalse(provinces.isEmpty());
        // Cities are looked up by a province's region_id and areas by a city's, so each level
        // relies on the level above being non-empty.
        List<Region> cities = dao.getCities(provinces.get(0).region_id);
        assertFalse(cities.isEmpty());
        assertFalse(dao.getAreas(cities.get(0).region_id).isEmpty());
        // The first currency must carry a symbol, and querying again by its name must find at
        // least one row.
        List<Currency> currencies = dao.getCurrencies("");
        assertFalse(currencies.isEmpty());
        assertNotNull(currencies.get(0).symbol);
        assertFalse(dao.getCurrencies(currencies.get(0).name).isEmpty());
        // every cursor and the database are closed again
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
    }
}
