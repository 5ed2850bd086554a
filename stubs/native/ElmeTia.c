/* Stand-in for the game's native library ElmeTia (see event.h). */
#include "event.h"

JNIEXPORT jobject JNICALL Java_com_elmetia_open_KryptaniumAdapter_dispatchEvent2C4ElmeTia(
        JNIEnv *env, jclass type, jint id, jboolean flag, jobject node) {
    return print_event(env, "ElmeTia", id, flag, node, NULL, "");
}
