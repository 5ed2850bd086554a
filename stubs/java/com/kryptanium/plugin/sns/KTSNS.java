/*
 * Stand-in for the Kryptanium SNS layer (com.kryptanium.plugin.sns.KTSNS), the SNS sign-in providers,
 * which can't be had here. One provider, "demo", supports "authorize" and "postStatus" (a topic's
 * page then shows its share menu) in every region: its sign-in dialog asks who signs in (an SNS user
 * id and a nickname) and answers with that user id and a new access token; Cancel answers the
 * cancelled error. requestUserInfo answers the profile of the user who signed in last with that
 * provider.
 */
package com.kryptanium.plugin.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class KTSNS {
    public static final String DEMO = "demo";
    private static final KTPlugin[] PLUGINS = {new KTPlugin(DEMO, "authorize", "postStatus")};
    /** The user who signed in last, by provider. */
    private static final HashMap<String, KTSNSUser> signedIn = new HashMap<String, KTSNSUser>();

    public static ArrayList<KTPlugin> pluginsWithActionSupported(Context context, String action, String region) {
        return pluginsWithActionSupported(context, action, region, true);
    }

    public static ArrayList<KTPlugin> pluginsWithActionSupported(Context context, String action, String region,
            boolean installedOnly) {
        ArrayList<KTPlugin> plugins = new ArrayList<KTPlugin>();
        for (KTPlugin plugin : PLUGINS) {
            if (plugin.supports(action)) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    public static String localizedName(Context context, String sns, Locale locale) {
        return DEMO.equals(sns) ? "Demo ID" : sns;
    }

    /**
     * The provider's icon: its name on a green square (demo_icon.png beside this file),
     * smaller for the login button ("size_login").
     */
    public static Drawable localizedIcon(Context context, String sns, String size, Locale locale) {
        int dp = "size_login".equals(size) ? 32 : 48;
        int px = (int) (dp * context.getResources().getDisplayMetrics().density);
        Bitmap png = BitmapFactory.decodeStream(KTSNS.class.getResourceAsStream("demo_icon.png"));
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(png, px, px, true));
    }

    public static void authorize(Activity activity, final String sns, final KTPluginExecutor.Callback callback) {
        if (!DEMO.equals(sns)) {
            callback.onExecutionFailure(new KTPluginError(KTPluginError.NOT_AVAILABLE, "no provider " + sns));
            return;
        }
        final EditText userId = new EditText(activity);
        userId.setHint("SNS user id");
        userId.setSingleLine();
        final EditText nickname = new EditText(activity);
        nickname.setHint("SNS nickname");
        nickname.setSingleLine();
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(userId);
        fields.addView(nickname);
        new AlertDialog.Builder(activity).setTitle(localizedName(activity, sns, null) + " sign-in")
                .setView(fields).setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    String id = userId.getText().toString().trim();
                    KTSNSUser user = new KTSNSUser();
                    user.setUserId(id.isEmpty() ? null : id);
                    user.setSnsType(sns);
                    user.setNickname(nickname.getText().toString().trim());
                    signedIn.put(sns, user);
                    String token = UUID.randomUUID().toString().replace("-", "");
                    callback.onExecutionSuccess(new KTSNSAccount(user.getUserId(), token));
                })
                .setNegativeButton("Cancel", (dialog, which) ->
                        callback.onExecutionFailure(new KTPluginError(KTPluginError.CANCELLED, "sign-in cancelled")))
                .show();
    }

    public static void requestUserInfo(Activity activity, String sns, KTPluginExecutor.Callback callback) {
        KTSNSUser user = signedIn.get(sns);
        if (user == null || user.getUserId() == null) {
            callback.onExecutionFailure(new KTPluginError(KTPluginError.NOT_AVAILABLE, "nobody signed in"));
        } else {
            callback.onExecutionSuccess(user);
        }
    }
}
