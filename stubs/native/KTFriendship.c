/* Stand-in for the game's native library KTFriendship (see event.h). */
#include "event.h"

JNIEXPORT jobject JNICALL Java_com_elmetia_open_KryptaniumAdapter_dispatchEvent2C4KTFriendship(
        JNIEnv *env, jclass type, jint id, jboolean flag, jobject node, jobject error) {
    return print_event(env, "KTFriendship", id, flag, node, error, "");
}
