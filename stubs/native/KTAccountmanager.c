/* Stand-in for the game's native library KTAccountmanager (see event.h). */
#include "event.h"

JNIEXPORT jobject JNICALL Java_com_elmetia_open_KryptaniumAdapter_dispatchEvent2C4KTAccountmanager(
        JNIEnv *env, jclass type, jint id, jboolean flag, jobject node, jobject error) {
    return print_event(env, "KTAccountmanager", id, flag, node, error, "");
}
