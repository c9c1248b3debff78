/*
 * Stand-in for the native map renderer libmapview (a GLES 3 renderer, not rebuilt here).
 * It draws nothing: each call MapRender hands on writes one line naming the call and its
 * arguments to android.util.Log under the tag "mapview".
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "mapview"),
                                (*env)->NewStringUTF(env, line));
}

static void logString(JNIEnv *env, const char *name, jstring value) {
    char line[2048];
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(line, sizeof line, "%s %s", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    logLine(env, line);
}

static void logNumbers(JNIEnv *env, const char *name, int count, const float *values) {
    char line[256];
    int length = snprintf(line, sizeof line, "%s", name);
    for (int k = 0; k < count; k++) {
        length += snprintf(line + length, sizeof line - length, " %g", values[k]);
    }
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesInit(JNIEnv *env, jobject self,
        jobject assets, jstring shopId, jstring fileDir) {
    char name[1024];
    const char *shop = (*env)->GetStringUTFChars(env, shopId, NULL);
    snprintf(name, sizeof name, "init %s", shop);
    (*env)->ReleaseStringUTFChars(env, shopId, shop);
    logString(env, name, fileDir);
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesResize(JNIEnv *env, jobject self,
        jint width, jint height) {
    logNumbers(env, "resize", 2, (float[]) {width, height});
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesRender(JNIEnv *env, jobject self) {
    logLine(env, "render");
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesClick(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    logNumbers(env, "click", 2, (float[]) {x, y});
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesLocate(JNIEnv *env, jobject self,
        jfloat x, jfloat y, jfloat angle) {
    logNumbers(env, "locate", 3, (float[]) {x, y, angle});
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesMark(JNIEnv *env, jobject self, jstring locationId) {
    logString(env, "mark", locationId);
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesZoom(JNIEnv *env, jobject self, jfloat dist) {
    logNumbers(env, "zoom", 1, &dist);
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesMove(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    logNumbers(env, "move", 2, (float[]) {x, y});
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesFloor(JNIEnv *env, jobject self, jint level) {
    logNumbers(env, "floor", 1, (float[]) {level});
}

JNIEXPORT void JNICALL Java_com_tornedor_map_MapRender_glesNav(JNIEnv *env, jobject self, jstring id) {
    logString(env, "nav", id);
}
