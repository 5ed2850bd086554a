/*
 * Stand-in for the channel plugins' servers: the login check (the path of the oauthLoginServer the
 * game names) passes a member id and token the Downjoy sign-in stand-in issued and refuses others;
 * the plugin framework's order server gives each complete order a new order id.
 */
package com.elmetia.stub;

import com.downjoy.Downjoy;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class PluginEndpoints {
    private static final String[] ORDER_FIELDS = {"uapi_key", "uapi_secret", "order_type", "money",
            "game_user_id", "game_server_id", "product_id", "user_id", "product_name", "coin_num"};
    private static final AtomicInteger sOrders = new AtomicInteger();

    public static void register(StandInServer s) {
        s.route("/api/OauthLoginDemo/Login.php", PluginEndpoints::loginCheck);
        s.route("/api/order/getPayOrderId", PluginEndpoints::order);
    }

    static String loginCheck(StandInServer.Request request) throws Exception {
        String mid = request.params.get("mid");
        String token = request.params.get("token");
        if (mid == null || token == null || !token.equals(Downjoy.token(mid))) {
            return new JSONObject().put("status", "fail").put("error", "login check refused").toString();
        }
        return new JSONObject().put("status", "ok").put("ext", mid).toString();
    }

    static String order(StandInServer.Request request) throws Exception {
        for (String field : ORDER_FIELDS) {
            if (request.params.get(field) == null || request.params.get(field).isEmpty()) {
                return new JSONObject().put("status", "fail").put("error", "no " + field).toString();
            }
        }
        String orderId = "order-" + sOrders.incrementAndGet();
        return new JSONObject().put("status", "ok").put("data", new JSONObject().put("order_id", orderId)).toString();
    }
}
