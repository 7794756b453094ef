/*
 * Stand-in for libtalkraytwo, the device's audio engine and voice codec (a device library, not
 * rebuilt). It gives the natives IlbcCodec, NativeAudio and EchoCancel declare:
 *  - a plain codec: one 20 ms frame of 160 samples (8 kHz) goes to 38 bytes and back: the frame's
 *    peak as 16 bits, then 36 points of the wave (each the mean of its stretch of the frame),
 *    8 bits each relative to the peak; decoding joins the points with straight lines;
 *  - a microphone that, as a device's would, gives one frame every 20 ms (a steady 440 Hz tone);
 *  - a speaker that accepts the frames it is given to play;
 *  - an echo canceller that passes the microphone through unchanged.
 * "Opus" frames are two codec frames (40 ms, 76 bytes).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

#define FRAME 160
#define POINTS 36
#define ENCODED 38

static double phase = 0;
static struct timespec next_frame;

static void encode_frame(const jshort *pcm, jbyte *out) {
    int peak = 1;
    for (int i = 0; i < FRAME; i++) {
        int v = pcm[i] < 0 ? -pcm[i] : pcm[i];
        if (v > peak) peak = v;
    }
    if (peak > 32767) peak = 32767;
    out[0] = (jbyte) (peak >> 8);
    out[1] = (jbyte) (peak & 0xff);
    for (int p = 0; p < POINTS; p++) {
        int from = p * FRAME / POINTS, to = (p + 1) * FRAME / POINTS;
        long sum = 0;
        for (int i = from; i < to; i++) sum += pcm[i];
        long mean = sum / (to - from);
        out[2 + p] = (jbyte) (mean * 127 / peak);
    }
}

static void decode_frame(const jbyte *in, jshort *pcm) {
    int peak = ((in[0] & 0xff) << 8) | (in[1] & 0xff);
    for (int i = 0; i < FRAME; i++) {
        double at = (i + 0.5) * POINTS / FRAME - 0.5;
        int p = at < 0 ? 0 : (int) at;
        if (p > POINTS - 2) p = POINTS - 2;
        double t = at - p;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        double v = (in[2 + p] * (1 - t) + in[3 + p] * t) * peak / 127.0;
        pcm[i] = (jshort) v;
    }
}

/* Waits for the next 20 ms tick, then fills a frame of the tone. */
static void microphone(jshort *pcm) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    if (next_frame.tv_sec == 0 || now.tv_sec > next_frame.tv_sec + 1) next_frame = now;
    next_frame.tv_nsec += 20000000L;
    if (next_frame.tv_nsec >= 1000000000L) {
        next_frame.tv_nsec -= 1000000000L;
        next_frame.tv_sec++;
    }
    clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next_frame, NULL);
    for (int i = 0; i < FRAME; i++) {
        pcm[i] = (jshort) (3000 * sin(phase));
        phase += 2 * M_PI * 440 / 8000;
    }
}

/* IlbcCodec: callers pass (samples, 0, out, 160): the offset, then the number of samples. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_IlbcCodec_open(JNIEnv *env, jclass c, jint mode) {
    return mode == 20 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_IlbcCodec_encode(JNIEnv *env, jclass c, jshortArray audio,
        jint offset, jbyteArray encoded, jint samples) {
    int frames = samples / FRAME;
    if (frames * ENCODED > (*env)->GetArrayLength(env, encoded)) frames = (*env)->GetArrayLength(env, encoded) / ENCODED;
    jshort *pcm = (*env)->GetShortArrayElements(env, audio, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, encoded, NULL);
    for (int f = 0; f < frames; f++) encode_frame(pcm + offset + f * FRAME, out + f * ENCODED);
    (*env)->ReleaseShortArrayElements(env, audio, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    return frames * ENCODED;
}

/* Callers pass (encoded, samples, 38): the number of encoded bytes. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_IlbcCodec_decode(JNIEnv *env, jclass c, jbyteArray encoded,
        jshortArray audio, jint bytes) {
    int frames = bytes / ENCODED;
    if (frames * FRAME > (*env)->GetArrayLength(env, audio)) frames = (*env)->GetArrayLength(env, audio) / FRAME;
    jbyte *in = (*env)->GetByteArrayElements(env, encoded, NULL);
    jshort *pcm = (*env)->GetShortArrayElements(env, audio, NULL);
    for (int f = 0; f < frames; f++) decode_frame(in + f * ENCODED, pcm + f * FRAME);
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, audio, pcm, 0);
    return frames * FRAME;
}

/* NativeAudio: the device's microphone and speaker. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_open(JNIEnv *env, jobject o, jint mic, jint speaker,
        jint buffer, jint rate) {
    next_frame.tv_sec = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_read(JNIEnv *env, jobject o, jshortArray data, jint length) {
    jshort frame[FRAME];
    int n = length < FRAME ? length : FRAME;
    microphone(frame);
    (*env)->SetShortArrayRegion(env, data, 0, n, frame);
    return n;
}

static jint read_frames(JNIEnv *env, jbyteArray out, int frames) {
    jshort pcm[FRAME];
    jbyte encoded[ENCODED];
    if ((*env)->GetArrayLength(env, out) < frames * ENCODED) return 0;
    for (int f = 0; f < frames; f++) {
        microphone(pcm);
        encode_frame(pcm, encoded);
        (*env)->SetByteArrayRegion(env, out, f * ENCODED, ENCODED, encoded);
    }
    return frames * ENCODED;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_readIlbcFrame(JNIEnv *env, jobject o, jbyteArray out) {
    return read_frames(env, out, 1);
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_readOpusFrame(JNIEnv *env, jobject o, jbyteArray out) {
    return read_frames(env, out, 2);
}

/* Plays by accepting whole frames: gives the number accepted, or -1 for none. */
static jint play_frames(JNIEnv *env, jbyteArray in, int bytes) {
    jshort pcm[FRAME];
    jbyte encoded[ENCODED];
    int frames = bytes / ENCODED;
    if (frames == 0 || (*env)->GetArrayLength(env, in) < frames * ENCODED) return -1;
    for (int f = 0; f < frames; f++) {
        (*env)->GetByteArrayRegion(env, in, f * ENCODED, ENCODED, encoded);
        decode_frame(encoded, pcm);
    }
    return frames;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_writeIlbcFrameWithSeq(JNIEnv *env, jobject o,
        jbyteArray data, jshort len, jint seq) {
    return play_frames(env, data, len);
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_writeOpusFrameWithSeq(JNIEnv *env, jobject o,
        jbyteArray data, jshort len, jint seq) {
    return play_frames(env, data, len);
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_write(JNIEnv *env, jobject o, jshortArray data, jint length) {
    return length;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_close(JNIEnv *env, jobject o, jint flags) {
    return 0;
}

/* A device that hears no echo. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_getEchoMetric(JNIEnv *env, jobject o, jint alt) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_getEchoStatus(JNIEnv *env, jobject o, jint alt) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_setLatencyOffset(JNIEnv *env, jobject o, jshort offset) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_setMobileConfig(JNIEnv *env, jobject o, jshort config,
        jshort noise, jint suppression) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_setOpusBitrate(JNIEnv *env, jobject o, jint rate) {
    return 0;
}

/* EchoCancel: passes the microphone through. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_open(JNIEnv *env, jobject o, jint rate, jint frame, jint filter) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_setIncomingAudio(JNIEnv *env, jobject o, jshortArray farend) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_setMobileConfig(JNIEnv *env, jobject o, jshort config,
        jshort noise) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_echoCancelOutgoingAudio(JNIEnv *env, jobject o,
        jshortArray nearend, jshortArray clean, jshort delay, jint skew) {
    jshort pcm[FRAME];
    int n = (*env)->GetArrayLength(env, nearend);
    if (n > FRAME) n = FRAME;
    (*env)->GetShortArrayRegion(env, nearend, 0, n, pcm);
    (*env)->SetShortArrayRegion(env, clean, 0, n, pcm);
    return 1;
}

JNIEXPORT void JNICALL Java_mobi_normerio_lib_audio_EchoCancel_close(JNIEnv *env, jobject o) {
}
