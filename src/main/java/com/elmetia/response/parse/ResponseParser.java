/*
 * Turns a cached API response into a typed result object chosen by the response's numeric code.
 * parse reads the code and the JSON body, then hands the JSON to the matching static fromJson
 * factory. Several codes share one parser; for example, 60003 and 60004 both yield a
 * MessagePagination. An unmapped code and a parse that throws an Exception both end in null, so a
 * caller cannot tell the two apart from the return value.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCache;
import com.elmetia.model.PrivacyPolicyInfo;
import com.elmetia.model.TopicStatsModel;
import com.elmetia.model.UserInfo;

import org.json.JSONObject;

public class ResponseParser implements ResponseCache {

    @Override
    public Object parse(ApiResponse response) {
        // getCode and getJson run outside the try, so a failure in either propagates instead of
        // being logged.
        int apiCode = response.getCode();
        JSONObject json = response.getJson();
        try {
            switch (apiCode) {
            case 50001:
                return GamePagination.fromJson(json);
            case 50002:
                return UserPagination.fromJson(json);
            case 50003:
                return UsersPagination.fromJson(json);
            case 50004:
                return GameListResult.fromJson(json);
            // 50002, 50005 and 500015 all produce the same UserPagination type.
            case 50005:
                return UserPagination.fromJson(json);
            case 50006:
                return UserStatusResult.fromJson(json);
            case 50007:
                return EmailResult.fromJson(json);
            case 50008:
                return TopicFeed.fromJson(json);
            case 50009:
                return SuccessCountResult.fromJson(json);
            case 60003:
            case 60004:
                return MessagePagination.fromJson(json);
            case 60005:
            case 60006:
                return LeaderboardPagination.fromJson(json);
            case 80101:
            case 80104:
                return TopicPagination.fromJson(json);
            case 80105:
                return UsersCountPagination.fromJson(json);
            case 80106:
                return UserTopicPagination.fromJson(json);
            case 80111:
                return TopicReplyPagination.fromJson(json);
            case 80203:
                return TopicPagination.fromJson(json);
            case 80301:
                return UsersPagination.fromJson(json);
            case 80302:
            case 80303:
            case 80304:
            case 80307:
            case 80308:
            case 80309:
            case 80313:
                return UserInfo.fromJson(json);
            case 80305:
                return FriendRequestPagination.fromJson(json);
            case 80306:
                return RequestCountResult.fromJson(json);
            case 80402:
                return TopicStatsModel.fromJson(json);
            case 90114:
                return PrivacyPolicyInfo.fromJson(json);
            case 90201:
                return RewardsPagination.fromJson(json);
            case 90301:
                return GameListResult.fromJson(json);
            case 90601:
                return FailedUsersResult.fromJson(json);
            case 500015:
                return UserPagination.fromJson(json);
            // An unmapped code is not logged; it falls through to the null return below.
            default:
                break;
            }
        } catch (Exception e) {
            // The exception is swallowed here, and control reaches the null return.
            KTLog.e("YpYopingResponseParse", "getProcessdData failed", e);
        }
        return null;
    }

}
