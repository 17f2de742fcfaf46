/*
 * Stand-in for the native HiCode decoder (libImageProc), whose real algorithm can't be had here.
 * It reads one plain ring format, given in the README, and nothing else:
 * the code square is split into 32 x 32 cells forming 16 nested rings. Ring i is read at the
 * centres of the cells (row 15, col i), (row 16, col 31-i), (row i, col 16) and (row 31-i, col 15);
 * dark means luma < 128 and the four must agree. Ring 0 is dark, ring 15 light, and rings 1..14
 * are the bits of the number, ring 1 the most significant, dark = 1. The result is that number as
 * six decimal digits; no code gives null.
 */
#include <jni.h>
#include <stdio.h>

typedef int (*luma_at)(const void *pixels, int stride, int x, int y);

static int yuv_luma(const void *pixels, int stride, int x, int y)
{
    return ((const unsigned char *) pixels)[y * stride + x];
}

static int argb_luma(const void *pixels, int stride, int x, int y)
{
    unsigned int p = ((const unsigned int *) pixels)[y * stride + x];
    return (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
}

/* Reads the rings of the square of side size at (x0, y0); NULL when they hold no code. */
static jstring read_rings(JNIEnv *env, const void *pixels, int stride, luma_at luma,
                          int x0, int y0, int size)
{
    int value = 0;
    char text[8];
    for (int i = 0; i < 16; i++) {
        const int cells[4][2] = {{15, i}, {16, 31 - i}, {i, 16}, {31 - i, 15}};
        int dark = -1;
        for (int k = 0; k < 4; k++) {
            int x = x0 + (2 * cells[k][1] + 1) * size / 64;
            int y = y0 + (2 * cells[k][0] + 1) * size / 64;
            int d = luma(pixels, stride, x, y) < 128;
            if (dark >= 0 && d != dark)
                return NULL;
            dark = d;
        }
        if ((i == 0 && !dark) || (i == 15 && dark))
            return NULL;
        if (i > 0 && i < 15)
            value = value << 1 | dark;
    }
    snprintf(text, sizeof text, "%06d", value);
    return (*env)->NewStringUTF(env, text);
}

/* A preview frame: the square of side size in the Y plane at x = top, y = left. */
JNIEXPORT jstring JNICALL Java_com_daldaren_ihcode_jni_ImageProc_decode(JNIEnv *env, jclass cls,
        jbyteArray yuv, jint width, jint height, jint top, jint left, jint size)
{
    if (size < 32 || top < 0 || left < 0 || top + size > width || left + size > height
            || (*env)->GetArrayLength(env, yuv) < width * height)
        return NULL;
    jbyte *pixels = (*env)->GetByteArrayElements(env, yuv, NULL);
    jstring result = read_rings(env, pixels, width, yuv_luma, top, left, size);
    (*env)->ReleaseByteArrayElements(env, yuv, pixels, JNI_ABORT);
    return result;
}

/* ARGB pixels: the centred square of side min(w, h). */
JNIEXPORT jstring JNICALL Java_com_daldaren_ihcode_jni_ImageProc_decodeLocal(JNIEnv *env, jclass cls,
        jintArray pix, jint w, jint h)
{
    int size = w < h ? w : h;
    if (size < 32 || (*env)->GetArrayLength(env, pix) < w * h)
        return NULL;
    jint *pixels = (*env)->GetIntArrayElements(env, pix, NULL);
    jstring result = read_rings(env, pixels, w, argb_luma, (w - size) / 2, (h - size) / 2, size);
    (*env)->ReleaseIntArrayElements(env, pix, pixels, JNI_ABORT);
    return result;
}
