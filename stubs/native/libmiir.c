/* Stand-in for libmiir, the native IR decoder that rc.ir.Miir loads (outside code that can't be had): getIRCode
 * decodes a code string (pulses.h) into its pattern; transmitIR sends that pattern at the given carrier through
 * the phone's ConsumerIrManager and answers 0, or 1 when there is no pattern or no emitter. */
#include "pulses.h"

JNIEXPORT jintArray JNICALL Java_com_xiaomi_mitv_phone_remotecontroller_ir_Miir_getIRCode(
        JNIEnv *env, jobject self, jobject context, jint frequency, jstring controlId, jstring extra) {
    jintArray pattern = decode_pulses(env, extra);
    return pattern != NULL ? pattern : (*env)->NewIntArray(env, 0);
}

JNIEXPORT jint JNICALL Java_com_xiaomi_mitv_phone_remotecontroller_ir_Miir_transmitIR(
        JNIEnv *env, jobject self, jobject context, jint frequency, jstring controlId, jstring extra) {
    jintArray pattern = decode_pulses(env, extra);
    if (pattern == NULL || context == NULL) {
        return 1;
    }
    jmethodID getService = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context), "getSystemService",
            "(Ljava/lang/String;)Ljava/lang/Object;");
    jobject manager = (*env)->CallObjectMethod(env, context, getService, (*env)->NewStringUTF(env, "consumer_ir"));
    if (manager == NULL || (*env)->ExceptionCheck(env)) {
        return 1;
    }
    jclass type = (*env)->GetObjectClass(env, manager);
    if (!(*env)->CallBooleanMethod(env, manager, (*env)->GetMethodID(env, type, "hasIrEmitter", "()Z"))) {
        return 1;
    }
    (*env)->CallVoidMethod(env, manager, (*env)->GetMethodID(env, type, "transmit", "(I[I)V"), frequency, pattern);
    return (*env)->ExceptionCheck(env) ? 1 : 0;
}
