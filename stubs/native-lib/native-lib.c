/* Stand-in for the app's native-lib (libnative-lib.so), which holds the app's keys. This stand-in
 * holds none: each stringFromJNI returns the NATIVE_LIB_KEY environment variable of this machine,
 * or "" when it is unset. stubs/server/server.py checks signatures and the bearer with the same
 * variable. */
#include <jni.h>
#include <stdlib.h>

static jstring key(JNIEnv *env) {
    const char *k = getenv("NATIVE_LIB_KEY");
    return (*env)->NewStringUTF(env, k != NULL ? k : "");
}

JNIEXPORT jstring JNICALL
Java_com_peldatec_chinascanandtranslate_activities_banner_SubscriptionRequests_stringFromJNI(
        JNIEnv *env, jobject thiz, jobject context) {
    return key(env);
}

JNIEXPORT jstring JNICALL
Java_com_peldatec_chinascanandtranslate_utils_language_translate_lingvanex_LingvanexTranslateHandler_stringFromJNI(
        JNIEnv *env, jobject thiz, jobject context) {
    return key(env);
}

JNIEXPORT jstring JNICALL
Java_com_peldatec_chinascanandtranslate_security_HmacEncoder_stringFromJNI(
        JNIEnv *env, jobject thiz, jobject context) {
    return key(env);
}
