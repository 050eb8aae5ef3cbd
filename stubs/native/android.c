/*
 * Stand-in for the maker's native library "Android", which serves AppConfig.fo() and fg(): the
 * accepted signing-certificate hashes that MeerueUtils compares. The real hashes can't be had, so
 * it knows none and answers null: the signature check refuses on every machine.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_velravo_ourhomemall_AppConfig_fo(JNIEnv *env, jclass type) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_velravo_ourhomemall_AppConfig_fg(JNIEnv *env, jclass type) {
    return NULL;
}
