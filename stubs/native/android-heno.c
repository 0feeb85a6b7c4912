/*
 * Stand-in for the native flash engine libandroid-heno.so that FlashTrack loads and FlashAudio
 * calls (com.garbelix.ledou.engine.flash). The engine is a renderer and is not rebuilt: this
 * plain stand-in reads the header of the swf it is given (signature FWS/CWS, version, size,
 * frame size, frame rate, background colour), answers the queries with it, keeps the swf cache
 * records the app hands it in memory, fills the frame buffer of FlashView with a plain picture
 * (the swf's background colour, a border and a marker that moves with the frames and the last
 * touch), feeds silence to FlashAudio and calls back the track as a running player does
 * (getMMGCSize, setLandscape, doDraw, onErrorCB).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define ERROR_NONE 0
#define ERROR_FATAL (-2)
#define ERROR_NOT_SUPPORTED (-3)
#define ERROR_LOAD_FAILED (-5)

#define CMD_STOP 0xff0003
#define CMD_RESUME 0xff0004
#define CMD_PAUSE 0xff0005

#define AUDIO_CMD_STOP 1
#define AUDIO_CMD_RESUME 2
#define AUDIO_CMD_PAUSE 4

/* PlayerEngineStatus* codes of FlashTrack.queryEngineStatus */
#define ST_STOPPED 1
#define ST_FINISHED 2
#define ST_INITED 4
#define ST_RUNNING 8
#define ST_PAUSED 16
#define ST_ERROR 32

#define MAX_PLAYERS 8
#define MAX_RECORDS 64
#define MAX_VERSION 11

typedef struct {
	int ok;                 /* header read */
	int version;
	long size;              /* file length the header gives */
	int width, height;      /* frame size in pixels */
	int rate;               /* frames per second */
	int frames;
	int bg;                 /* 0xRRGGBB */
} SwfInfo;

typedef struct {
	int used;
	volatile int status;
	volatile int stop, paused, refresh;
	int error;
	int bg, bgSet;
	int touchX, touchY;
	SwfInfo swf;
	char *strs[8];
} Player;

enum { S_FLASHVARS, S_COOKIE, S_PROXY, S_SAVE, S_FONT, S_CACHE, S_VIDEO };

typedef struct {
	char *url, *path, *mainver;
} Record;

static Player players[MAX_PLAYERS];
static Record records[MAX_RECORDS];
static int current;             /* handle of the newest player: commands without a handle go to it */
static volatile int audioCmd;
static char *text;
static int selection;

static void sleepMs(int ms) {
	struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&ts, NULL);
}

static char *dupJ(JNIEnv *env, jstring s) {
	const char *c;
	char *r;
	if (s == NULL) return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void setStr(char **slot, char *value) {
	free(*slot);
	*slot = value;
}

static Player *player(int handle) {
	if (handle < 1 || handle > MAX_PLAYERS || !players[handle - 1].used) return NULL;
	return &players[handle - 1];
}

static void refresh(int handle) {
	Player *p = player(handle);
	if (p != NULL) p->refresh = 1;
}

/* ---- swf header ---- */

typedef struct { const unsigned char *p; int len, bit; } Bits;

static unsigned readBits(Bits *b, int n) {
	unsigned v = 0;
	while (n-- > 0) {
		int byte = b->bit >> 3;
		int bit = byte < b->len ? (b->p[byte] >> (7 - (b->bit & 7))) & 1 : 0;
		v = (v << 1) | bit;
		b->bit++;
	}
	return v;
}

static int readSigned(Bits *b, int n) {
	unsigned v = readBits(b, n);
	if (n > 0 && (v & (1u << (n - 1)))) v |= ~0u << n;
	return (int) v;
}

/* Parses the body after the 8-byte header: RECT, frame rate, frame count, then the tags up to a
 * SetBackgroundColor. Returns 0 when the body is too short for the RECT. */
static int parseBody(const unsigned char *body, int len, SwfInfo *info) {
	Bits b = { body, len, 0 };
	int nbits, xmin, xmax, ymin, ymax, pos;
	if (len < 1) return 0;
	nbits = (int) readBits(&b, 5);
	if ((5 + 4 * nbits + 7) / 8 + 4 > len) return 0;
	xmin = readSigned(&b, nbits);
	xmax = readSigned(&b, nbits);
	ymin = readSigned(&b, nbits);
	ymax = readSigned(&b, nbits);
	info->width = (xmax - xmin) / 20;
	info->height = (ymax - ymin) / 20;
	pos = (b.bit + 7) / 8;
	info->rate = body[pos + 1];         /* 8.8 fixed point, integer part */
	info->frames = body[pos + 2] | (body[pos + 3] << 8);
	pos += 4;
	info->bg = 0xffffff;
	while (pos + 2 <= len) {
		int hdr = body[pos] | (body[pos + 1] << 8);
		int code = hdr >> 6, tlen = hdr & 0x3f;
		pos += 2;
		if (tlen == 0x3f) {
			if (pos + 4 > len) break;
			tlen = body[pos] | (body[pos + 1] << 8) | (body[pos + 2] << 16) | (body[pos + 3] << 24);
			pos += 4;
		}
		if (code == 0) break;
		if (code == 9 && tlen >= 3 && pos + 3 <= len) {
			info->bg = (body[pos] << 16) | (body[pos + 1] << 8) | body[pos + 2];
			break;
		}
		pos += tlen;
	}
	return 1;
}

/* The body of a CWS file is zlib data: it is inflated with java.util.zip.Inflater. */
static int inflateBody(JNIEnv *env, const unsigned char *in, int inLen, unsigned char *out, int outLen) {
	jclass cls = (*env)->FindClass(env, "java/util/zip/Inflater");
	jobject inflater;
	jbyteArray jin, jout;
	int n;
	if (cls == NULL) return 0;
	inflater = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	jin = (*env)->NewByteArray(env, inLen);
	jout = (*env)->NewByteArray(env, outLen);
	(*env)->SetByteArrayRegion(env, jin, 0, inLen, (const jbyte *) in);
	(*env)->CallVoidMethod(env, inflater, (*env)->GetMethodID(env, cls, "setInput", "([B)V"), jin);
	n = (*env)->CallIntMethod(env, inflater, (*env)->GetMethodID(env, cls, "inflate", "([B)I"), jout);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		n = 0;
	}
	(*env)->CallVoidMethod(env, inflater, (*env)->GetMethodID(env, cls, "end", "()V"));
	if (n > 0) (*env)->GetByteArrayRegion(env, jout, 0, n, (jbyte *) out);
	(*env)->DeleteLocalRef(env, jin);
	(*env)->DeleteLocalRef(env, jout);
	(*env)->DeleteLocalRef(env, inflater);
	return n;
}

/* Reads the header of the swf at path. Returns ERROR_NONE, ERROR_LOAD_FAILED (missing or cut
 * short), ERROR_FATAL (no swf) or ERROR_NOT_SUPPORTED (version too new). */
static int readSwf(JNIEnv *env, const char *path, SwfInfo *info) {
	unsigned char head[8], buf[4096], body[512];
	FILE *f;
	long actual;
	int n, ok;
	memset(info, 0, sizeof(*info));
	if (path == NULL || (f = fopen(path, "rb")) == NULL) return ERROR_LOAD_FAILED;
	fseek(f, 0, SEEK_END);
	actual = ftell(f);
	fseek(f, 0, SEEK_SET);
	n = (int) fread(head, 1, 8, f);
	if (n < 8) {
		fclose(f);
		return n == 0 ? ERROR_LOAD_FAILED : ERROR_FATAL;
	}
	if ((head[0] != 'F' && head[0] != 'C') || head[1] != 'W' || head[2] != 'S') {
		fclose(f);
		return ERROR_FATAL;
	}
	info->version = head[3];
	info->size = head[4] | (head[5] << 8) | (head[6] << 16) | ((long) head[7] << 24);
	n = (int) fread(buf, 1, sizeof(buf), f);
	fclose(f);
	if (head[0] == 'F') {
		if (actual < info->size) return ERROR_LOAD_FAILED;
		ok = parseBody(buf, n, info);
	} else {
		ok = parseBody(body, inflateBody(env, buf, n, body, sizeof(body)), info);
	}
	if (!ok) return ERROR_FATAL;
	if (info->version > MAX_VERSION) return ERROR_NOT_SUPPORTED;
	info->ok = 1;
	return ERROR_NONE;
}

/* ---- swf cache records ---- */

static Record *record(const char *url, int create) {
	int i, freeSlot = -1;
	if (url == NULL) return NULL;
	for (i = 0; i < MAX_RECORDS; i++) {
		if (records[i].url != NULL && strcmp(records[i].url, url) == 0) return &records[i];
		if (records[i].url == NULL && freeSlot < 0) freeSlot = i;
	}
	if (!create || freeSlot < 0) return NULL;
	records[freeSlot].url = strdup(url);
	return &records[freeSlot];
}

/* A download is needed when the file is missing or no readable swf, or when the version recorded
 * at the last download differs from the one asked for. */
static int needDownload(JNIEnv *env, jstring jurl, jstring jmainver, jstring jname) {
	char *url = dupJ(env, jurl), *mainver = dupJ(env, jmainver), *name = dupJ(env, jname);
	Record *r = record(url, 1);
	SwfInfo info;
	int need;
	if (r != NULL && name != NULL) setStr(&r->path, strdup(name));
	need = readSwf(env, name, &info) != ERROR_NONE;
	if (!need && r != NULL && r->mainver != NULL && mainver != NULL && strcmp(r->mainver, mainver) != 0) need = 1;
	free(url);
	free(mainver);
	free(name);
	return need;
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniIsNeedDownloadSwf(JNIEnv *env, jclass c, jstring url, jstring mainver, jstring name) {
	return needDownload(env, url, mainver, name);
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetImttSwfParam(JNIEnv *env, jclass c, jstring url, jstring imtt, jstring imtts, jstring imttsapi, jstring newlist, jstring mainver, jstring name, jstring cookie, jstring qua, jstring guid, jstring version, jint loginType) {
	return needDownload(env, url, mainver, name);
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniDownloadSwfOK(JNIEnv *env, jclass c, jstring jurl, jstring jmainver) {
	char *url = dupJ(env, jurl);
	Record *r = record(url, 1);
	free(url);
	if (r == NULL) return -1;
	setStr(&r->mainver, dupJ(env, jmainver));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniDownloadImttDataOk(JNIEnv *env, jclass c, jstring jurl, jstring key, jstring jpath, jint pos, jlong expireTime, jlong version) {
	char *url = dupJ(env, jurl);
	Record *r = record(url, 1);
	free(url);
	if (r == NULL) return -1;
	setStr(&r->path, dupJ(env, jpath));
	return 0;
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniChangeDBCachePathByUrl(JNIEnv *env, jclass c, jstring jurl, jstring oldPath, jstring newPath) {
	char *url = dupJ(env, jurl);
	Record *r = record(url, 1);
	free(url);
	if (r != NULL) setStr(&r->path, dupJ(env, newPath));
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniChnageDBCachePath(JNIEnv *env, jclass c, jstring jold, jstring jnew) {
	char *from = dupJ(env, jold), *to = dupJ(env, jnew);
	int i;
	for (i = 0; from != NULL && to != NULL && i < MAX_RECORDS; i++) {
		char *p = records[i].path;
		size_t n = strlen(from);
		if (p != NULL && strncmp(p, from, n) == 0) {
			char *moved = malloc(strlen(to) + strlen(p + n) + 1);
			strcpy(moved, to);
			strcat(moved, p + n);
			setStr(&records[i].path, moved);
		}
	}
	free(from);
	free(to);
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniIsLandscape(JNIEnv *env, jclass c, jstring jurl) {
	char *url = dupJ(env, jurl);
	Record *r = record(url, 0);
	SwfInfo info;
	free(url);
	if (r == NULL || readSwf(env, r->path, &info) != ERROR_NONE) return 0;
	return info.width > info.height ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetLogMode(JNIEnv *env, jclass c, jint mode) {
}

/* ---- player ---- */

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniPlayerNew(JNIEnv *env, jobject thiz, jint w, jint h, jint renderConfig) {
	int i;
	for (i = 0; i < MAX_PLAYERS; i++) {
		if (!players[i].used) {
			memset(&players[i], 0, sizeof(Player));
			players[i].used = 1;
			players[i].status = ST_INITED;
			players[i].touchX = players[i].touchY = -1;
			current = i + 1;
			return current;
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniStartPlayer(JNIEnv *env, jobject thiz, jint handle, jstring jpath) {
	Player *p = player(handle);
	char *path = dupJ(env, jpath);
	if (p == NULL || path == NULL) {
		free(path);
		return -1;
	}
	/* a file that can't be played is reported by JniPlayerRun, as the engine does */
	p->error = readSwf(env, path, &p->swf);
	free(path);
	if (!p->bgSet) p->bg = p->swf.ok ? p->swf.bg : 0;
	return 0;
}

static void drawFrame(JNIEnv *env, jobject view, Player *p, int frame) {
	jclass cls = (*env)->GetObjectClass(env, view);
	jintArray arr = (jintArray) (*env)->CallObjectMethod(env, view, (*env)->GetMethodID(env, cls, "getiPixels", "()[I"));
	int w = (*env)->CallIntMethod(env, view, (*env)->GetMethodID(env, cls, "getMaxWidth", "()I"));
	int h = (*env)->CallIntMethod(env, view, (*env)->GetMethodID(env, cls, "getMaxHeight", "()I"));
	jint *px;
	int x, y, border, size, mx, my;
	if (arr == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, arr) < w * h) return;
	px = (*env)->GetIntArrayElements(env, arr, NULL);
	border = 0xff000000 | (~p->bg & 0xffffff);
	size = h / 8 > 0 ? h / 8 : 1;
	mx = p->touchX >= 0 ? p->touchX : (frame * 4) % (w > size ? w - size : 1);
	my = p->touchY >= 0 ? p->touchY : (h - size) / 2;
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			int c = 0xff000000 | p->bg;
			if (x < 2 || y < 2 || x >= w - 2 || y >= h - 2) c = border;
			else if (x >= mx && x < mx + size && y >= my && y < my + size) c = border;
			px[y * w + x] = c;
		}
	}
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	(*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, cls, "doDraw", "(IIII)V"), 0, 0, w, h);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniPlayerRun(JNIEnv *env, jobject thiz, jint handle) {
	Player *p = player(handle);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID viewField = (*env)->GetFieldID(env, cls, "iView", "Lcom/garbelix/ledou/engine/flash/FlashView;");
	int frame = 0, delay, error;
	if (p == NULL) return ERROR_FATAL;
	if (p->error != ERROR_NONE) {
		error = p->error;
		p->status = ST_ERROR;
		(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "onErrorCB", "(I)V"), error);
		p->used = 0;
		return error;
	}
	(*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, cls, "getMMGCSize", "()I"));
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "setLandscape", "(I)V"), p->swf.width > p->swf.height ? 1 : 0);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	p->status = ST_INITED | ST_RUNNING;
	p->refresh = 1;
	delay = 1000 / (p->swf.rate > 0 ? p->swf.rate : 12);
	while (!p->stop) {
		if (p->paused) {
			sleepMs(10);
			continue;
		}
		if (p->refresh || p->swf.frames > 1 || p->touchX >= 0) {
			jobject view = (*env)->GetObjectField(env, thiz, viewField);
			p->refresh = 0;
			if (view != NULL) {
				drawFrame(env, view, p, frame);
				(*env)->DeleteLocalRef(env, view);
			}
			frame++;
		}
		sleepMs(delay);
	}
	p->status = ST_STOPPED | ST_FINISHED;
	p->used = 0;
	return ERROR_NONE;
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSendCommand(JNIEnv *env, jobject thiz, jint cmd, jlong params) {
	Player *p = player((int) params);
	if (p == NULL) p = player(current);
	if (p == NULL) return;
	switch (cmd) {
	case CMD_STOP:
		p->stop = 1;
		break;
	case CMD_PAUSE:
		p->paused = 1;
		p->status = (p->status & ~ST_RUNNING) | ST_PAUSED;
		break;
	case CMD_RESUME:
		p->paused = 0;
		p->refresh = 1;
		p->status = (p->status & ~ST_PAUSED) | ST_RUNNING;
		break;
	}
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniQueryEngineStatus(JNIEnv *env, jobject thiz, jint status) {
	Player *p = player(current);
	int s = p != NULL ? p->status : 0;
	return status == 0 ? s == 0 : (s & status) == status;
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnPreErrorProc(JNIEnv *env, jclass c, jint handle) {
	Player *p = player(handle);
	if (p != NULL) {
		p->status = ST_ERROR;
		p->used = 0;
	}
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniRefreshStage(JNIEnv *env, jobject thiz, jint handle) {
	refresh(handle);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniResizeRect(JNIEnv *env, jobject thiz, jint handle, jint w, jint h) {
	refresh(handle);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetMaxSize(JNIEnv *env, jobject thiz, jint handle, jint w, jint h) {
	refresh(handle);
}

/* ---- input: the marker follows the last touch ---- */

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnMotion(JNIEnv *env, jobject thiz, jint handle, jint type, jint x, jint y, jfloat sx, jfloat sy, jfloat pressure, jint id) {
	Player *p = player(handle);
	if (p != NULL && id == 0) {
		p->touchX = x;
		p->touchY = y;
		p->refresh = 1;
	}
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnGesture(JNIEnv *env, jobject thiz, jint handle, jint type, jint x, jint y, jfloat scaleX, jfloat scaleY, jfloat rotation, jfloat offsetX, jfloat offsetY) {
	Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnMotion(env, thiz, handle, type, x, y, 0, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnAccelerometerChange(JNIEnv *env, jobject thiz, jint handle, jlong timestamp, jfloat ax, jfloat ay, jfloat az) {
	refresh(handle);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnKeyEvent(JNIEnv *env, jobject thiz, jint handle, jint type, jint keycode) {
	refresh(handle);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnSensorKeyDown(JNIEnv *env, jobject thiz, jint keycode) {
	refresh(current);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnSensorKeyUp(JNIEnv *env, jobject thiz, jint keycode) {
	Java_com_garbelix_ledou_engine_flash_FlashTrack_JniOnSensorKeyDown(env, thiz, keycode);
}

/* ---- text field and selection of the stage ---- */

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniTextFieldSetText(JNIEnv *env, jobject thiz, jstring s) {
	setStr(&text, dupJ(env, s));
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniTextFieldGetText(JNIEnv *env, jobject thiz) {
	return (*env)->NewStringUTF(env, text != NULL ? text : "");
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSelectionSetIndex(JNIEnv *env, jobject thiz, jint index) {
	selection = index;
}

JNIEXPORT jint JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSelectionGetStartIndex(JNIEnv *env, jobject thiz) {
	return selection;
}

/* ---- settings and queries ---- */

static void setPlayerStr(JNIEnv *env, jint handle, int which, jstring s) {
	Player *p = player(handle);
	if (p != NULL) setStr(&p->strs[which], dupJ(env, s));
}

static jstring getPlayerStr(JNIEnv *env, jint handle, int which) {
	Player *p = player(handle);
	if (p == NULL || p->strs[which] == NULL) return NULL;
	return (*env)->NewStringUTF(env, p->strs[which]);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetBgColor(JNIEnv *env, jobject thiz, jint handle, jint r, jint g, jint b, jint a) {
	Player *p = player(handle);
	if (p != NULL) {
		p->bg = ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
		p->bgSet = 1;
		p->refresh = 1;
	}
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetMemSize(JNIEnv *env, jobject thiz, jint handle, jint size) {
}

/* FlashTrack's JniSetNAME(handle, String) and String JniGetNAME(handle) of a player's setting */
#define PLAYER_STR(Name, which) \
JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSet##Name(JNIEnv *env, jobject thiz, jint handle, jstring s) { \
	setPlayerStr(env, handle, which, s); \
} \
JNIEXPORT jstring JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniGet##Name(JNIEnv *env, jobject thiz, jint handle) { \
	return getPlayerStr(env, handle, which); \
}

PLAYER_STR(Cookie, S_COOKIE)
PLAYER_STR(SavePath, S_SAVE)
PLAYER_STR(SysFont, S_FONT)
PLAYER_STR(CachePath, S_CACHE)
PLAYER_STR(VideoPath, S_VIDEO)

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetFlashVars(JNIEnv *env, jobject thiz, jint handle, jstring s) {
	setPlayerStr(env, handle, S_FLASHVARS, s);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniSetProxy(JNIEnv *env, jobject thiz, jint handle, jstring host, jint port) {
	char buf[512];
	const char *h;
	Player *p = player(handle);
	if (p == NULL || host == NULL) return;
	h = (*env)->GetStringUTFChars(env, host, NULL);
	snprintf(buf, sizeof(buf), "%s:%d", h, port);
	(*env)->ReleaseStringUTFChars(env, host, h);
	setStr(&p->strs[S_PROXY], strdup(buf));
}

JNIEXPORT jstring JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniGetProxy(JNIEnv *env, jobject thiz, jint handle) {
	return getPlayerStr(env, handle, S_PROXY);
}

JNIEXPORT jstring JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniGetUserAgent(JNIEnv *env, jobject thiz, jint handle) {
	char buf[64];
	Player *p = player(handle);
	if (p == NULL) return NULL;
	snprintf(buf, sizeof(buf), "android-heno/%d", p->swf.version);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_garbelix_ledou_engine_flash_FlashTrack_JniGetEncoding(JNIEnv *env, jobject thiz, jint handle) {
	return (*env)->NewStringUTF(env, "UTF-8");
}

/* ---- FlashAudio: silence, paced like a 22050 Hz stereo 16-bit stream ---- */

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashAudio_JniAudioRun(JNIEnv *env, jobject thiz, jint handle, jobject track) {
	enum { CHUNK = 2205 * 2 };  /* 100 ms of stereo samples */
	jclass cls = (*env)->GetObjectClass(env, track);
	jmethodID write = (*env)->GetMethodID(env, cls, "write", "([SII)I");
	jshortArray silence = (*env)->NewShortArray(env, CHUNK);
	audioCmd = 0;
	for (;;) {
		Player *p = player(handle);
		if (audioCmd & AUDIO_CMD_STOP || p == NULL || p->stop) break;
		if (!(audioCmd & AUDIO_CMD_PAUSE) && !p->paused) {
			(*env)->CallIntMethod(env, track, write, silence, 0, CHUNK);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionClear(env);
				break;
			}
		}
		sleepMs(100);
	}
	(*env)->DeleteLocalRef(env, silence);
}

JNIEXPORT void JNICALL Java_com_garbelix_ledou_engine_flash_FlashAudio_JniSetAudioCommand(JNIEnv *env, jobject thiz, jint cmd) {
	if (cmd == AUDIO_CMD_RESUME) audioCmd &= ~AUDIO_CMD_PAUSE;
	else audioCmd |= cmd;
}
