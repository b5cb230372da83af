/* Stand-in for libir, the native IR decoder of com.calvirio.devices.ir (outside code that can't be had): transmitIR
 * decodes a code string (pulses.h) and hands it, as the library does, to the static ir.irTransmit(frequency,
 * pattern) in carrier cycles, at 38 kHz, the carrier of the data set's code sets (the string names none). */
#include "pulses.h"

#define CARRIER 38000

JNIEXPORT jint JNICALL Java_com_calvirio_devices_ir_transmitIR(JNIEnv *env, jobject self, jobject context, jstring code) {
    jintArray pattern = decode_pulses(env, code);
    if (pattern == NULL) {
        return 1;
    }
    jsize count = (*env)->GetArrayLength(env, pattern);
    jint *pulses = (*env)->GetIntArrayElements(env, pattern, NULL);
    for (jsize i = 0; i < count; i++) {
        pulses[i] = (jint) (((long long) pulses[i] * CARRIER + 500000) / 1000000);
    }
    (*env)->ReleaseIntArrayElements(env, pattern, pulses, 0);
    jclass type = (*env)->GetObjectClass(env, self);
    (*env)->CallStaticVoidMethod(env, type, (*env)->GetStaticMethodID(env, type, "irTransmit", "(I[I)V"), CARRIER, pattern);
    return (*env)->ExceptionCheck(env) ? 1 : 0;
}
