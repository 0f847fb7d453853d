/*
 * Stand-in for the native engine library "turtlefunski": it draws nothing and keeps no state.
 * It logs each call and its arguments through android.util.Log (tag "engine"), and its int calls
 * return 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID v = (*env)->GetStaticMethodID(env, log, "v", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, v, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, text));
}

/* Logs a call whose one string argument stands between two parts of its text. */
static void sayString(JNIEnv *env, const char *before, jstring s, const char *after)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	say(env, "%s%s%s", before, chars, after);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

#define ENGINE(type, name) JNIEXPORT type JNICALL Java_com_zallavik_adragine_ZallavikRenderer_##name
#define PLAIN(name) ENGINE(void, name)(JNIEnv *env, jclass c) { say(env, #name "()"); }

PLAIN(nativeInit)
PLAIN(nativeUpdateAndRender)
PLAIN(nativeUpdate)
PLAIN(nativeBeginFrame)
PLAIN(nativeRender)
PLAIN(nativeFinishFrame)
PLAIN(nativePause)
PLAIN(nativeResume)
PLAIN(nativeResetState)
PLAIN(nativeClearFrame)
PLAIN(nativeCheckForGLError)
PLAIN(nativeTest)
PLAIN(nativeDone)
PLAIN(nativeOnHardwareBackPressed)

ENGINE(void, nativeCreate)(JNIEnv *env, jclass c, jobject assetManager)
{
	say(env, "nativeCreate(%s)", assetManager ? "AssetManager" : "null");
}

ENGINE(void, nativeResize)(JNIEnv *env, jclass c, jint w, jint h, jfloat ratio)
{
	say(env, "nativeResize(%d, %d, %.2f)", w, h, ratio);
}

ENGINE(void, nativeConfirmPurchase)(JNIEnv *env, jclass c, jstring productID)
{
	sayString(env, "nativeConfirmPurchase(", productID, ")");
}

ENGINE(jint, nativeProductIdentifierIsRegisteredConsumable)(JNIEnv *env, jclass c, jstring productID)
{
	sayString(env, "nativeProductIdentifierIsRegisteredConsumable(", productID, ")");
	return 0;
}

ENGINE(void, nativeMotionEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint type, jint hset, jfloat hx, jfloat hy, jint i)
{
	say(env, "nativeMotionEvent(%.1f, %.1f, %d, %d, %.1f, %.1f, %d)", x, y, type, hset, hx, hy, i);
}

ENGINE(jint, nativeAppWillExitOnHardwareBackPressed)(JNIEnv *env, jclass c)
{
	say(env, "nativeAppWillExitOnHardwareBackPressed()");
	return 0;
}

ENGINE(void, nativeTextInputAlertCallback)(JNIEnv *env, jclass c, jstring identifier, jint wasAnswered, jstring answer, jint asking)
{
	const char *id = (*env)->GetStringUTFChars(env, identifier, NULL);
	const char *text = (*env)->GetStringUTFChars(env, answer, NULL);
	say(env, "nativeTextInputAlertCallback(%s, %d, %s, %d)", id, wasAnswered, text, asking);
	(*env)->ReleaseStringUTFChars(env, answer, text);
	(*env)->ReleaseStringUTFChars(env, identifier, id);
}
