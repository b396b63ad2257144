/*
 * Stand-in for the game's native side, libcocos2dcpp: each native method that the Java side
 * declares logs its own name, and its adId where it has one, through android.util.Log with
 * tag "cocos2dcpp".
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *name, jstring adId) {
    char line[256];
    const char *id = adId ? (*env)->GetStringUTFChars(env, adId, NULL) : NULL;
    snprintf(line, sizeof line, "%s%s%s", name, id ? " " : "", id ? id : "");
    if (id)
        (*env)->ReleaseStringUTFChars(env, adId, id);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, line));
}

#define COMMON(name) \
    JNIEXPORT void JNICALL Java_com_ixmerel_common_Common_##name(JNIEnv *env, jclass c) { \
        say(env, #name, NULL); }

#define HELPER(cls) \
    JNIEXPORT void JNICALL Java_com_ixmerel_banneradhelper_##cls##_initJNI(JNIEnv *env, jobject o, jobject weakThiz) { \
        say(env, "initJNI", NULL); } \
    JNIEXPORT void JNICALL Java_com_ixmerel_banneradhelper_##cls##_AdLoadedCallback(JNIEnv *env, jobject o, jstring adId) { \
        say(env, "AdLoadedCallback", adId); } \
    JNIEXPORT void JNICALL Java_com_ixmerel_banneradhelper_##cls##_AdCompleteCallback(JNIEnv *env, jobject o, jstring adId) { \
        say(env, "AdCompleteCallback", adId); } \
    JNIEXPORT void JNICALL Java_com_ixmerel_banneradhelper_##cls##_AdErrorCallback(JNIEnv *env, jobject o, jstring adId) { \
        say(env, "AdErrorCallback", adId); } \
    JNIEXPORT void JNICALL Java_com_ixmerel_banneradhelper_##cls##_AdCancelledCallback(JNIEnv *env, jobject o, jstring adId) { \
        say(env, "AdCancelledCallback", adId); }

COMMON(OnInAppPurchaseComplete)
COMMON(OnInAppPurchaseError)
COMMON(DisposeSplashScene)
HELPER(AdMobFullScreenAdHelper)
HELPER(AdmobBannerAdHelper)
