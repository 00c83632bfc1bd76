/*
 * Stand-in for the native feature extractor (libpcm-to-fea-16k and libpcm-to-fea-8k), which is not
 * to be had. The build compiles this file twice, with RATE_16k or RATE_8k defined. Samples are cut
 * into 10 ms frames; each frame gives a one-byte feature, its log energy quantised to half
 * decibels. The end point is found once speech (frames above a loudness threshold) is followed by
 * half a second of silence.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#ifdef RATE_16k
#define RATE 16000
#define FN(name) Java_com_prilaren_android_pcmtofea_PcmToFea16k_##name
#else
#define RATE 8000
#define FN(name) Java_com_prilaren_android_pcmtofea_PcmToFea8k_##name
#endif

#define FRAME (RATE / 100)
#define QUEUE 4096
#define HANDLES 16
#define SPEECH_DB 40.0
#define SPEECH_FRAMES 10
#define SILENCE_FRAMES 50

typedef struct {
	short frame[FRAME];
	int filled;
	unsigned char queue[QUEUE];
	int head, count;
	int speech, silence, finished;
} State;

static State states[HANDLES];
static int used;

static State *state(jint handle) {
	return (handle >= 0 && handle < used) ? &states[handle] : NULL;
}

static void addFrame(State *s) {
	double sum = 0;
	for (int i = 0; i < FRAME; i++) {
		sum += (double) s->frame[i] * s->frame[i];
	}
	double db = 10.0 * log10(sum / FRAME + 1.0);
	if (s->count < QUEUE) {
		int value = (int) (db * 2.0);
		s->queue[(s->head + s->count++) % QUEUE] = (unsigned char) (value > 255 ? 255 : value);
	}
	if (db >= SPEECH_DB) {
		s->speech++;
		s->silence = 0;
	} else if (s->speech >= SPEECH_FRAMES && ++s->silence >= SILENCE_FRAMES) {
		s->finished = 1;
	}
}

JNIEXPORT jint JNICALL FN(createHandle)(JNIEnv *env, jclass cls) {
	if (used >= HANDLES) {
		return -1;
	}
	memset(&states[used], 0, sizeof(State));
	return used++;
}

JNIEXPORT jint JNICALL FN(startWaveToFea)(JNIEnv *env, jclass cls, jint handle, jint startSample, jint expectSize) {
	State *s = state(handle);
	if (s == NULL) {
		return -1;
	}
	memset(s, 0, sizeof(State));
	return 0;
}

/* With no buffer, the size of one feature; else one queued feature, or -3 when none is ready. */
JNIEXPORT jint JNICALL FN(getCharFeature)(JNIEnv *env, jclass cls, jint handle, jbyteArray fea) {
	State *s = state(handle);
	if (s == NULL) {
		return -1;
	}
	if (fea == NULL) {
		return 1;
	}
	if (s->count == 0) {
		return -3;
	}
	jbyte value = (jbyte) s->queue[s->head];
	s->head = (s->head + 1) % QUEUE;
	s->count--;
	(*env)->SetByteArrayRegion(env, fea, 0, 1, &value);
	return 1;
}

JNIEXPORT jint JNICALL FN(addSample)(JNIEnv *env, jclass cls, jint handle, jshortArray samples) {
	State *s = state(handle);
	if (s == NULL || samples == NULL) {
		return -1;
	}
	jsize length = (*env)->GetArrayLength(env, samples);
	jshort *data = (*env)->GetShortArrayElements(env, samples, NULL);
	for (jsize i = 0; i < length; i++) {
		s->frame[s->filled++] = data[i];
		if (s->filled == FRAME) {
			addFrame(s);
			s->filled = 0;
		}
	}
	(*env)->ReleaseShortArrayElements(env, samples, data, JNI_ABORT);
	return 0;
}

JNIEXPORT jboolean JNICALL FN(isFinish)(JNIEnv *env, jclass cls, jint handle) {
	State *s = state(handle);
	return (s != NULL && s->finished) ? JNI_TRUE : JNI_FALSE;
}
