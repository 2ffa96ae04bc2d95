/*
 * Stand-in for libjpfunc, the native half of com.tallenix.jpnative.JPFunc.
 * gab(n) and ghp(n) give addresses on the stand-in server named by the Java system property
 * "jbp.server" (default http://127.0.0.1:8765, this machine); ae/ad are a plain reversible byte
 * transform that the stand-in server (stubs/server) shares. Nothing of the real library is here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_SERVER "http://127.0.0.1:8765"

static jstring server_address(JNIEnv *env, const char *kind, jint index) {
    char base[512];
    snprintf(base, sizeof base, "%s", DEFAULT_SERVER);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "jbp.server"));
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(base, sizeof base, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    char url[600];
    snprintf(url, sizeof url, "%s/%s/%d", base, kind, (int) index);
    return (*env)->NewStringUTF(env, url);
}

/* Key byte i for the shared transform: the language code repeated, plus the index and position. */
static unsigned char key_at(const char *lang, size_t lang_len, jint index, size_t i) {
    unsigned char l = lang_len ? (unsigned char) lang[i % lang_len] : 0;
    return (unsigned char) (l + index * 31 + i * 7 + 0x5A);
}

static void transform(unsigned char *data, size_t len, JNIEnv *env, jstring lang, jint index) {
    const char *l = lang ? (*env)->GetStringUTFChars(env, lang, NULL) : "";
    size_t lang_len = strlen(l);
    for (size_t i = 0; i < len; i++) data[i] ^= key_at(l, lang_len, index, i);
    if (lang) (*env)->ReleaseStringUTFChars(env, lang, l);
}

JNIEXPORT void JNICALL Java_com_tallenix_jpnative_JPFunc_init(JNIEnv *env, jclass cls) {}

JNIEXPORT jstring JNICALL Java_com_tallenix_jpnative_JPFunc_gab(JNIEnv *env, jclass cls, jint index) {
    return server_address(env, "api", index);
}

JNIEXPORT jstring JNICALL Java_com_tallenix_jpnative_JPFunc_ghp(JNIEnv *env, jclass cls, jint index) {
    return server_address(env, "page", index);
}

JNIEXPORT jint JNICALL Java_com_tallenix_jpnative_JPFunc_getRT(JNIEnv *env, jclass cls, jstring l) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_tallenix_jpnative_JPFunc_gsp(JNIEnv *env, jclass cls, jstring l) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL Java_com_tallenix_jpnative_JPFunc_ae(JNIEnv *env, jclass cls, jstring text, jstring lang, jint index) {
    if (text == NULL) return (*env)->NewByteArray(env, 0);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t len = strlen(chars);
    unsigned char *buf = malloc(len ? len : 1);
    memcpy(buf, chars, len);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    transform(buf, len, env, lang, index);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) buf);
    free(buf);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_tallenix_jpnative_JPFunc_ad(JNIEnv *env, jclass cls, jbyteArray data, jstring lang, jint index) {
    jsize len = (*env)->GetArrayLength(env, data);
    unsigned char *buf = malloc((size_t) len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
    transform(buf, (size_t) len, env, lang, index);
    buf[len] = 0;
    jstring out = (*env)->NewStringUTF(env, (const char *) buf);
    free(buf);
    return out;
}

JNIEXPORT void JNICALL Java_com_tallenix_jpnative_JPFunc_freeByte(JNIEnv *env, jclass cls, jbyteArray bytes) {}
