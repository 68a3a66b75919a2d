/*
 * Stand-in for jniproxy, the game's native engine, which is not rebuilt here.
 * It defines each native that MainActivity and MainActivityb declare, with no
 * game logic, so that the Java shell loads and runs: init answers 0 (started),
 * a gives its argument back, the others do nothing. It prints nothing.
 */
#include <jni.h>

#define MAIN(name) Java_com_valvirio_android_1googleplay_ffl_1gp_MainActivity_##name

JNIEXPORT jint JNICALL MAIN(init)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL MAIN(resume)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(pause)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(quit)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(sizeChange)(JNIEnv *env, jobject self, jint w, jint h) {}
JNIEXPORT void JNICALL MAIN(render)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(glrelease)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(touch)(JNIEnv *env, jobject self, jint type, jint cnt, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL MAIN(resetTouch)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL MAIN(encode)(JNIEnv *env, jclass cls, jbyteArray data, jint len) {}

JNIEXPORT jint JNICALL Java_com_valvirio_android_1googleplay_ffl_1gp_MainActivityb_a(JNIEnv *env, jclass cls, jint arg)
{
	return arg;
}
