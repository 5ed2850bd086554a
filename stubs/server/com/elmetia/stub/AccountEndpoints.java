/*
 * Stand-in for the social server's account endpoints (register, log in with a password, a user's
 * profile, profile and nickname changes, password change, email binding): they check the request
 * as the server would, keep what they are sent in SocialStore and answer in the shapes the SDK's
 * parsers read.
 */
package com.elmetia.stub;

import com.elmetia.stub.SocialStore.Account;
import com.elmetia.stub.SocialStore.Failure;

import org.json.JSONObject;

public class AccountEndpoints {
    public static void register(StandInServer s) {
        SocialStore store = SocialStore.INSTANCE;
        s.route("/user/register", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.register(r.params.get("username"), r.params.get("password"));
            return account.toJson(store.newSession(account));
        }));
        s.route("/user/login", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.findByName(r.params.get("username"));
            if (account == null) {
                throw new Failure(SocialStore.NO_SUCH_USER, "No such user.");
            }
            if (!account.password.equals(r.params.get("password"))) {
                throw new Failure(SocialStore.WRONG_PASSWORD, "The password is wrong.");
            }
            return account.toJson(store.newSession(account));
        }));
        s.route("/user/profile", SocialStore.handler(r -> store.user(r.params.get("user_id")).toJson(null)));
        s.route("/user/profile/update", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.userOf(r);
            for (String key : new String[] {"city", "email", "gender"}) {
                if (r.params.containsKey(key)) {
                    account.profile.put(key, r.params.get(key));
                }
            }
            if (r.params.containsKey("password")) {
                account.password = r.params.get("password");
            }
            byte[] avatar = r.files.get("headdata");
            if (avatar != null) {
                store.avatars.put(account.userId, avatar);
                String path = "/avatar/" + account.userId + "-" + System.nanoTime() + ".jpg";
                s.image(path, avatar);
                account.profile.put("avatar_url", s.address() + path);
            }
            return account.toJson(null);
        }));
        s.route("/user/nickname/update", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.userOf(r);
            if (r.params.get("nickname") == null || r.params.get("nickname").trim().isEmpty()) {
                throw new Failure(SocialStore.EMPTY_NICKNAME, "The nickname is empty.");
            }
            account.profile.put("nickname", r.params.get("nickname"));
            return account.toJson(null);
        }));
        s.route("/user/password/change", SocialStore.handler(r -> {
            store.checkSignature(r);
            Account account = store.userOf(r);
            if (account.password != null && !account.password.equals(r.params.get("password"))) {
                throw new Failure(SocialStore.WRONG_PASSWORD, "The password is wrong.");
            }
            account.password = r.params.get("newpassword");
            return account.toJson(null);
        }));
        // A request to mail the address a link that binds it (or resets the password).
        s.route("/user/email/bind", SocialStore.handler(r -> {
            store.checkSignature(r);
            String email = r.params.get("email");
            store.emailRequests.add(email);
            int count = 0;
            for (String sent : store.emailRequests) {
                count += sent.equals(email) ? 1 : 0;
            }
            return new JSONObject().put("request_count", count).put("time", System.currentTimeMillis() / 1000);
        }));
    }
}
