/* Stand-in for the game's native library KTLeaderboard (see event.h). */
#include "event.h"

JNIEXPORT jobject JNICALL Java_com_elmetia_open_KryptaniumAdapter_dispatchEvent2C4KTLeaderboard(
        JNIEnv *env, jclass type, jint id, jboolean flag, jobject node, jlong score, jobject error) {
    char extra[64];
    snprintf(extra, sizeof extra, " score %lld", (long long) score);
    return print_event(env, "KTLeaderboard", id, flag, node, error, extra);
}
