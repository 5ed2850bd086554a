package com.elmetia.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.activity.CommunityActivity;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.cache.ApiResponse;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.stub.ProfileEndpoints;
import com.elmetia.stub.SocialStore;
import com.elmetia.stub.StandInServer;
import com.kryptanium.util.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The own and other users' profiles, settings and profile edits, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SocialStore store = SocialStore.INSTANCE;
    private final List<Activity> hosts = new ArrayList<Activity>();

    @Before
    public void start() throws Exception {
        StandInServer.start();
        ElmeTia.startWithAppKey(app, "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        UserManager.getInstance().clearUser();
    }

    @After
    public void close() {
        for (Activity host : hosts) {
            host.finish();
        }
        idle();
        UserManager.getInstance().clearUser();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A user the server knows (password "secret1"); the name is made unique. */
    private String user(String name) throws Exception {
        name = name + System.nanoTime() % 100000;
        store.register(name, HashUtils.hash("secret1"));
        return name;
    }

    /** Logs the user in as the login page does: SocialApi's login, then the session keeps the user. */
    private UserInfo login(String name) throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<ApiResponse>();
        SocialApi.getInstance().loginWithPassword(name, "secret1", "" + AppConfig.gameId, answer::set);
        waitFor(() -> answer.get() != null);
        UserInfo user = (UserInfo) answer.get().parse();
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** Opens the community with its tabs (page null) or the page alone, as the game does. */
    private Activity open(java.util.function.Supplier<? extends Page> page) {
        if (page == null) {
            ElmeTia.show();
        } else {
            CommunityActivity.open(app, page);
        }
        Activity host = Robolectric.buildActivity(CommunityActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        hosts.add(host);
        return host;
    }

    private static String text(Activity host, int id) {
        TextView view = (TextView) host.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static int centre(Activity host, View view) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void settingsChangeTheAvatarThroughTheGallery() throws Exception {
        String name = user("dora");
        String id = login(name).userId;
        Activity host = open(null);
        ViewGroup bar = (ViewGroup) host.findViewById(R.ResId.tab_bar);
        bar.getChildAt(3).performClick();
        waitFor(() -> name.equals(text(host, R.id.kt_userprofile_item_info_nickname)));
        host.findViewById(R.ResId.title_bar_right_icon).performClick();
        assertTrue(PageStack.peek() instanceof SettingsPage);
        host.findViewById(R.ResId.settings_avatar_row).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("need_crop", false));
        Activity photo = Robolectric.buildActivity(GetPhotoActivity.class, started).setup().get();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = File.createTempFile("avatar", ".png");
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(photo.isFinishing());
        waitFor(() -> store.avatars.containsKey(id));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.ResString.profile_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, centre(host, host.findViewById(R.ResId.settings_avatar_image)));
        assertNotNull(UserManager.getInstance().getCurrentUser().avatarUrl);
        assertEquals(Color.RED, centre(host, bar.getChildAt(3).findViewById(R.ResId.tab_icon)));
    }
}
