/*
 * Stand-in of the app's key library (libkeys, named by R.string.keys_text), which can't be had:
 * EssoApplication loads it in onCreate and reads its keys, client ids, secrets and tokens through
 * these native getters. The keys stay hidden: every getter returns an empty string.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getProdApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getProdAppleClientId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getAppleClientId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getGoogleClientIdProd(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getGoogleClientIdStage(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getGoogleClientId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getRecaptchaStage(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getRecaptchaProd(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getRecaptcha(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getPaypalAuthToken(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getProdPaypalAuthToken(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getEnrollmentProdKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getEnrollmentKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLProdEnrollmentKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLEnrollmentKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getTwitterKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getTwitterSecret(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getLinkedInClientId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getLinkedInClientSecret(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getProdAWSApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getAWSApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLProdAWSApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLCatAWSApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLDevAWSApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getAddressLookupApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getMedaliaSdkToken(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLProdApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLCatApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_obrelia_mpl_EssoApplication_getDLDevApiKey(JNIEnv *env, jclass cls) {
    return empty(env);
}
