/*
 * Stand-in for the native library "oleg" behind tv.amm.cpp.HyperV, written for this build.
 * It holds none of the real values and decodes nothing: each function answers from a setting
 * (a Java system property, else an environment variable) or with nothing. licenceKey gives no key.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
    if (value != NULL) return value;
    const char *fromEnv = getenv(variable);
    return (*env)->NewStringUTF(env, fromEnv != NULL ? fromEnv : "");
}

JNIEXPORT jstring JNICALL Java_tv_amm_cpp_HyperV_baseUrl(JNIEnv *env, jobject thiz) {
    return setting(env, "amm.base.url", "AMM_BASE_URL");
}

JNIEXPORT jstring JNICALL Java_tv_amm_cpp_HyperV_testUrl(JNIEnv *env, jobject thiz) {
    jstring test = setting(env, "amm.test.url", "AMM_TEST_URL");
    if ((*env)->GetStringUTFLength(env, test) > 0) return test;
    return setting(env, "amm.base.url", "AMM_BASE_URL");
}

JNIEXPORT jlong JNICALL Java_tv_amm_cpp_HyperV_timId(JNIEnv *env, jobject thiz) {
    jstring id = setting(env, "amm.tim.id", "AMM_TIM_ID");
    const char *text = (*env)->GetStringUTFChars(env, id, NULL);
    jlong value = atoll(text);
    (*env)->ReleaseStringUTFChars(env, id, text);
    return value;
}

JNIEXPORT jstring JNICALL Java_tv_amm_cpp_HyperV_googleSignIn(JNIEnv *env, jobject thiz) {
    return setting(env, "amm.google.client", "AMM_GOOGLE_CLIENT");
}

JNIEXPORT jstring JNICALL Java_tv_amm_cpp_HyperV_licenceKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_tv_amm_cpp_HyperV_licenceURL(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_tv_amm_cpp_HyperV_crash(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
