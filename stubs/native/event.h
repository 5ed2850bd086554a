/*
 * Stand-in for the game's native side, which can't be had here: each of the four libraries that
 * KryptaniumAdapter loads (ElmeTia, KTAccountmanager, KTFriendship, KTLeaderboard) prints every
 * event it receives (its id, its flag and what the node is) and answers null.
 */
#include <jni.h>
#include <stdio.h>

static void describe(JNIEnv *env, jobject value, char *out, size_t size) {
    if (value == NULL) {
        snprintf(out, size, "null");
        return;
    }
    jclass type = (*env)->GetObjectClass(env, value);
    jmethodID getClass = (*env)->GetMethodID(env, type, "getClass", "()Ljava/lang/Class;");
    jobject cls = (*env)->CallObjectMethod(env, value, getClass);
    jmethodID getName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cls), "getName", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, cls, getName);
    jmethodID toString = (*env)->GetMethodID(env, type, "toString", "()Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallObjectMethod(env, value, toString);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *t = text == NULL ? "null" : (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(out, size, "%s %s", n, t);
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, t);
    }
}

static jobject print_event(JNIEnv *env, const char *library, jint id, jboolean flag, jobject node,
        jobject error, const char *extra) {
    char node_text[2048];
    char error_text[512];
    describe(env, node, node_text, sizeof node_text);
    describe(env, error, error_text, sizeof error_text);
    printf("native %s: event %d flag %s node %s error %s%s\n", library, (int) id,
            flag ? "true" : "false", node_text, error_text, extra);
    fflush(stdout);
    return NULL;
}
