/*
 * Stand-in for libNative, the AVM 3D renderer, which can't be had here: it exports every native
 * method of norvaro.cn.ivicaravm.NativeLibrary. It keeps the parameters it is given and answers
 * them back; it draws nothing, loads no photo and activates nothing (activation always refuses).
 */
#include <jni.h>

#define PARAMS 256

static jint params[PARAMS];

#define FN(ret, name) JNIEXPORT ret JNICALL Java_norvaro_cn_ivicaravm_NativeLibrary_##name

FN(void, init)(JNIEnv *env, jclass cls) { }
FN(void, draw)(JNIEnv *env, jclass cls) { }
FN(jint, startCam)(JNIEnv *env, jclass cls) { return 0; }
FN(jint, stopCam)(JNIEnv *env, jclass cls) { return 0; }
FN(void, eventcall)(JNIEnv *env, jclass cls, jint cmd, jint index) { }
FN(void, destory)(JNIEnv *env, jclass cls) { }
FN(void, setParamInt)(JNIEnv *env, jclass cls, jint id, jint val) { if (id >= 0 && id < PARAMS) params[id] = val; }
FN(void, setParamStr)(JNIEnv *env, jclass cls, jint id, jstring val) { }
FN(jint, getParamInt)(JNIEnv *env, jclass cls, jint id) { return id >= 0 && id < PARAMS ? params[id] : 0; }
FN(jstring, getParamStr)(JNIEnv *env, jclass cls, jint id) { return (*env)->NewStringUTF(env, ""); }
FN(void, setWindow)(JNIEnv *env, jclass cls, jobject surface, jint width, jint height) { }
FN(void, loadPhoto)(JNIEnv *env, jclass cls, jint mode) { }
FN(void, setDebug)(JNIEnv *env, jclass cls, jint debug, jstring file) { }
FN(void, fillBuf)(JNIEnv *env, jclass cls, jbyteArray data, jint frame, jint dmaindex) { }
FN(void, setScreenSize)(JNIEnv *env, jclass cls, jint index, jint w, jint h) { }
FN(void, setRenderScreen)(JNIEnv *env, jclass cls, jint render, jint screen, jint index, jint other, jint need, jint cycle) { }
FN(void, setTouch)(JNIEnv *env, jclass cls, jint index, jint offsetX, jint offsetY, jint currentX, jint currentY) { }
FN(void, getCarSize)(JNIEnv *env, jclass cls, jint index, jintArray carSize) { }
FN(void, getManualAdjustPoint)(JNIEnv *env, jclass cls, jint index, jintArray values) { }
FN(jint, setMaxSteerAndWheel)(JNIEnv *env, jclass cls, jint index, jint steer, jint wheel) { return 0; }
FN(void, setCarSize)(JNIEnv *env, jclass cls, jint index, jint width, jint height, jint length) { }
FN(void, setCurrentPoint)(JNIEnv *env, jclass cls, jint index, jint theta, jint phi) { }
FN(void, setManualAdjustPoint)(JNIEnv *env, jclass cls, jint index, jint count, jintArray values) { }
FN(jstring, getDeviceID)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
FN(jint, activation)(JNIEnv *env, jclass cls, jstring code) { return -1; }
