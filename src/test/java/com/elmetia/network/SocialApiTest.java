package com.elmetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmetia.cache.ApiResponse;
import com.elmetia.callback.ResponseListener;
import com.elmetia.core.AppContext;
import com.elmetia.core.SessionManager;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.open.ElmeTia;
import com.elmetia.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {
    private final SocialApi api = SocialApi.getInstance();
    private final String game = "" + AppConfig.gameId;
    /**
     * A fresh name per test instance, so each registration uses a name not taken earlier.
     */
    private final String name = "player" + System.nanoTime();

    @Before
    public void start() throws Exception {
        StandInServer.start();
        ElmeTia.startWithAppKey(RuntimeEnvironment.getApplication(), "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        // Every test begins logged out, whatever an earlier test saved.
        UserManager.getInstance().clearUser();
    }

    /** Sends a request as the SDK does and lets the main looper run until its answer arrives. */
    private static ApiResponse call(Consumer<ResponseListener> request) throws InterruptedException {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        // answer::set is the listener; the answer stays null until the SDK calls it.
        request.accept(answer::set);
        // At most 500 rounds of ten milliseconds; each idle runs whatever the answer posted to the
        // main looper.
        for (int i = 0; answer.get() == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    /** Registers a new user and keeps it, as the login flow does. */
    private UserInfo registerAndKeep() throws InterruptedException {
        UserInfo user = (UserInfo) call(l -> api.registerUser(game, name, "secret1", l)).parse();
        // Saving makes the session hold the user's token, which later login-only calls need.
        UserManager.getInstance().saveUser(user);
        return user;
    }

    @Test
    public void registerThenLogInGivesAUserWithATokenTheSessionKeeps() throws Exception {
        registerAndKeep();
        UserManager.getInstance().clearUser();
        ApiResponse login = call(l -> api.loginWithPassword(name, "secret1", game, l));
        assertTrue(login.isSuccess());
        // A success is also checked by its code, 80303 here, not only by isSuccess.
        assertEquals(80303, login.getCode());
        UserInfo user = (UserInfo) login.parse();
        assertEquals(name, user.nickName);
        UserManager.getInstance().saveUser(user);
        assertTrue(LoginManager.isLoggedIn());
        assertEquals(user.token, SessionManager.getInstance().getUserToken());
        // changePassword is login-only and works here because the token was saved just above.
        assertTrue(call(l -> api.changePassword(game, "secret1", "secret2", null, l)).isSuccess());
    }

    @Test
    public void aWrongPasswordFailsWithTheServersSubCode() throws Exception {
        registerAndKeep();
        ApiResponse login = call(l -> api.loginWithPassword(name, "not-it", game, l));
        assertFalse(login.isSuccess());
        // A failed login is told apart by the sub code the server sends, not by the code.
        assertEquals(150202, login.getSubCode());
    }

    @Test
    public void aLoginOnlyCallMadeLoggedOutFailsAtOnce() {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        // No looper turn: with no user saved, the listener must already have been called before
        // updateNickname returns, with sub code 11101.
        api.updateNickname(new UserInfo(), answer::set);
        assertFalse(answer.get().isSuccess());
        assertEquals(11101, answer.get().getSubCode());
    }

    @Test
    public void aProfileIsFetchedByIdAndShowsTheNewNickname() throws Exception {
        UserInfo me = registerAndKeep();
        UserInfo profile = (UserInfo) call(l -> api.getUserProfile(AppConfig.gameId, me.userId, l)).parse();
        assertEquals(name, profile.nickName);
        // A copy, so the current user stays unchanged until the server takes the new name.
        UserInfo changed = UserManager.getInstance().getCurrentUser().copy();
        changed.nickName = "Renamed";
        assertTrue(call(l -> api.updateNickname(changed, l)).isSuccess());
        profile = (UserInfo) call(l -> api.getUserProfile(AppConfig.gameId, me.userId, l)).parse();
        assertEquals("Renamed", profile.nickName);
    }

    @Test
    public void theServerRefusesARequestSignedWithAnotherSecret() throws Exception {
        // Requests are now signed with a secret the server doesn't know, so even registration is
        // refused.
        AppContext.init(RuntimeEnvironment.getApplication(), "YOUR_ELMETIA_APP_KEY", "another secret");
        assertEquals(10103, call(l -> api.registerUser(game, name, "secret1", l)).getSubCode());
    }

    @Test
    public void aFoundUsersPageKeepsItsOwnJsonAfterTheNextSearch() throws Exception {
        call(l -> api.registerUser(game, name + "a", "secret1", l));
        registerAndKeep();
        com.elmetia.response.parse.UserPagination found = (com.elmetia.response.parse.UserPagination)
                call(l -> api.searchUsers(game, null, name, null, "0", "10", "0", l)).parse();
        // The second search is parsed too, so found must keep its one user even after another page
        // is built.
        call(l -> api.searchUsers(game, null, "nobody", null, "0", "10", "0", l)).parse();
        assertEquals(1, found.toJson().getJSONArray("users").length());
    }
}
