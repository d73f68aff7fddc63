/*
 * Stand-in for native-lib, the game's native library (the game itself with its renderer), which is
 * not part of this project. Each entry point that Natives declares only logs its name and its
 * arguments through android.util.Log under the tag "native-lib", and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void LogCall(JNIEnv *env, const char *format, ...)
{
    char text[512];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof(text), format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native-lib"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_torlalin_blockpuzzleshift_Natives_OnGameInitialize(JNIEnv *env, jclass cls, jobject appContext,
        jint surfaceWidth, jint surfaceHeight, jint bannerheight, jstring filespath, jint gameVersion, jobject mgr)
{
    const char *path = filespath ? (*env)->GetStringUTFChars(env, filespath, NULL) : NULL;
    LogCall(env, "OnGameInitialize %d %d %d %s %d", surfaceWidth, surfaceHeight, bannerheight, path ? path : "null", gameVersion);
    if (path)
        (*env)->ReleaseStringUTFChars(env, filespath, path);
}

JNIEXPORT void JNICALL Java_com_torlalin_blockpuzzleshift_Natives_OnGameUpdate(JNIEnv *env, jclass cls, jobject mgr)
{
    LogCall(env, "OnGameUpdate");
}

JNIEXPORT void JNICALL Java_com_torlalin_blockpuzzleshift_Natives_OnGameMessage(JNIEnv *env, jclass cls,
        jint nMessage, jint param_1, jint param_2, jobject mgr)
{
    LogCall(env, "OnGameMessage %d %d %d", nMessage, param_1, param_2);
}

JNIEXPORT void JNICALL Java_com_torlalin_blockpuzzleshift_Natives_OnGameTouchEvent(JNIEnv *env, jclass cls,
        jint nTouchID, jint nTouchMode, jfloat fX, jfloat fY, jobject mgr)
{
    LogCall(env, "OnGameTouchEvent %d %d %.0f %.0f", nTouchID, nTouchMode, fX, fY);
}

JNIEXPORT void JNICALL Java_com_torlalin_blockpuzzleshift_Natives_OnSurfaceChanged(JNIEnv *env, jclass cls,
        jint surfaceWidth, jint surfaceHeight, jint bannerheight, jobject mgr)
{
    LogCall(env, "OnSurfaceChanged %d %d %d", surfaceWidth, surfaceHeight, bannerheight);
}

JNIEXPORT void JNICALL Java_com_torlalin_blockpuzzleshift_Natives_OnReloadOpenglObjects(JNIEnv *env, jclass cls, jobject mgr)
{
    LogCall(env, "OnReloadOpenglObjects");
}
