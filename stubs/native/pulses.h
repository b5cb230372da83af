/* Shared by the native IR decoder stand-ins (libmiir.c, libir.c): decodes a code string of our own data set, the
 * pulse form that standin.remotes.IrCodeServer serves (mark and space durations in microseconds, comma-separated),
 * into a Java int[]; null when the string is null or holds no pulse. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jintArray decode_pulses(JNIEnv *env, jstring code) {
    if (code == NULL) {
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, code, NULL);
    jint count = 0;
    jint *pulses = malloc(sizeof(jint) * (strlen(text) / 2 + 1));
    for (const char *p = text; *p != '\0';) {
        char *end;
        long value = strtol(p, &end, 10);
        if (end == p) {
            p++;
            continue;
        }
        pulses[count++] = (jint) value;
        p = end;
    }
    (*env)->ReleaseStringUTFChars(env, code, text);
    jintArray pattern = NULL;
    if (count > 0) {
        pattern = (*env)->NewIntArray(env, count);
        (*env)->SetIntArrayRegion(env, pattern, 0, count, pulses);
    }
    free(pulses);
    return pattern;
}
