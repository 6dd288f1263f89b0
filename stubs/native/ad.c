/*
 * Stand-in for the native library "ad" that com.ralnevio.android.crypto.Crypto loads.
 * generateSign: a 64-bit FNV-1a hash, as 16 hex digits, of the parameters in key order.
 * generateKey: 8 hash bytes of the package name followed by 13 text characters (13 hex digits of the
 * same hash), the shape that SecureHelper.bytesToHexString reads.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static unsigned long long fnv(const char *s, unsigned long long h) {
    for (; *s; s++) { h ^= (unsigned char)*s; h *= 1099511628211ULL; }
    return h;
}

JNIEXPORT jstring JNICALL Java_com_ralnevio_android_crypto_Crypto_generateSign(JNIEnv *env, jclass cls,
        jobject context, jobject params) {
    unsigned long long h = 14695981039346656037ULL;
    if (params != NULL) {
        jclass treeMap = (*env)->FindClass(env, "java/util/TreeMap");
        jmethodID ctor = (*env)->GetMethodID(env, treeMap, "<init>", "(Ljava/util/Map;)V");
        jmethodID toString = (*env)->GetMethodID(env, treeMap, "toString", "()Ljava/lang/String;");
        jobject sorted = (*env)->NewObject(env, treeMap, ctor, params);
        if ((*env)->ExceptionCheck(env)) return NULL;
        jstring text = (jstring)(*env)->CallObjectMethod(env, sorted, toString);
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        h = fnv(chars, h);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralnevio_android_crypto_Crypto_generateKey(JNIEnv *env, jclass cls,
        jobject context, jstring packageName) {
    unsigned long long h = 14695981039346656037ULL;
    if (packageName != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, packageName, NULL);
        h = fnv(chars, h);
        (*env)->ReleaseStringUTFChars(env, packageName, chars);
    }
    jbyte key[21];
    for (int i = 0; i < 8; i++) key[i] = (jbyte)(h >> (56 - 8 * i));
    char text[14];
    snprintf(text, sizeof text, "%013llx", h & 0xFFFFFFFFFFFFFULL);
    memcpy(key + 8, text, 13);
    jbyteArray result = (*env)->NewByteArray(env, 21);
    (*env)->SetByteArrayRegion(env, result, 0, 21, key);
    return result;
}
