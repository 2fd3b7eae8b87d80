/*
 * Stand-in for the native library libYZcommon.so behind com.fenvotro.yznative.YzCommonNative,
 * which can't be had. HTTP GET/POST and downloads run on their own threads with libcurl (which
 * reads http_proxy); results are queued and handed to the YzCommonCallBack object only inside
 * dispatchYzCommonNativeMsg. The login token set by setUserToken goes with every request as the
 * cookie loldk_app_token, the name the app gives the same cookie for its web views.
 */
#include <jni.h>
#include <curl/curl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define SERVER_ERROR 99994
#define KIND_GET 0
#define KIND_POST 1
#define KIND_DOWNLOAD 2

typedef struct task {
	long long id;
	int kind;
	char *url;
	char *body;
	char *save_path;
	char *token;
	int priority;
	volatile int removed;
	int done;
	int delivered;
	long status;
	int curl_code;
	char *response;
	size_t response_len;
	volatile long long total;
	volatile long long now;
	long long file_size;
	FILE *file;
	struct task *next;
} task;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static task *tasks = NULL;
static long long next_id = 1;
static char *user_token = NULL;
static volatile int downloads_paused = 0;
static int debug = 0;
static jobject callback = NULL;

static char *copy_string(JNIEnv *env, jstring text) {
	if (text == NULL) {
		return NULL;
	}
	jclass string_class = (*env)->GetObjectClass(env, text);
	jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes,
			(*env)->NewStringUTF(env, "UTF-8"));
	jsize length = (*env)->GetArrayLength(env, bytes);
	char *copy = malloc(length + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) copy);
	copy[length] = 0;
	return copy;
}

static jstring new_string(JNIEnv *env, const char *text, size_t length) {
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
	jbyteArray bytes = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
	return (jstring) (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* The URL as the app gives it, with bytes outside printable ASCII percent-encoded, as HTTP wants. */
static char *escape_url(const char *url) {
	char *out = malloc(strlen(url) * 3 + 1), *p = out;
	for (; *url; url++) {
		unsigned char c = (unsigned char) *url;
		if (c <= ' ' || c >= 0x7f) {
			p += sprintf(p, "%%%02X", c);
		} else {
			*p++ = c;
		}
	}
	*p = 0;
	return out;
}

static size_t keep_body(char *data, size_t size, size_t count, void *user) {
	task *t = user;
	size_t length = size * count;
	t->response = realloc(t->response, t->response_len + length + 1);
	memcpy(t->response + t->response_len, data, length);
	t->response_len += length;
	t->response[t->response_len] = 0;
	return length;
}

static size_t write_file(char *data, size_t size, size_t count, void *user) {
	task *t = user;
	while (downloads_paused && !t->removed) {
		usleep(20000);
	}
	if (t->removed) {
		return 0;
	}
	return fwrite(data, size, count, t->file) * size;
}

static int progress(void *user, curl_off_t total, curl_off_t now, curl_off_t up_total, curl_off_t up_now) {
	task *t = user;
	t->total = total;
	t->now = now;
	return t->removed ? 1 : 0;
}

static void *run_task(void *arg) {
	task *t = arg;
	CURL *curl = curl_easy_init();
	struct curl_slist *headers = NULL;
	char cookie[1024];
	curl_easy_setopt(curl, CURLOPT_URL, t->url);
	curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
	curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 10L);
	curl_easy_setopt(curl, CURLOPT_ACCEPT_ENCODING, "");
	if (t->token != NULL) {
		snprintf(cookie, sizeof(cookie), "loldk_app_token=%s", t->token);
		curl_easy_setopt(curl, CURLOPT_COOKIE, cookie);
	}
	if (t->kind == KIND_POST) {
		headers = curl_slist_append(headers, "Content-Type: application/json");
		curl_easy_setopt(curl, CURLOPT_HTTPHEADER, headers);
		curl_easy_setopt(curl, CURLOPT_POSTFIELDS, t->body != NULL ? t->body : "");
	}
	if (t->kind == KIND_DOWNLOAD) {
		t->file = fopen(t->save_path, "wb");
		curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, write_file);
		curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, progress);
		curl_easy_setopt(curl, CURLOPT_XFERINFODATA, t);
		curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
		curl_easy_setopt(curl, CURLOPT_FAILONERROR, 1L);
	} else {
		curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, keep_body);
	}
	curl_easy_setopt(curl, CURLOPT_WRITEDATA, t);
	if (t->kind != KIND_DOWNLOAD || t->file != NULL) {
		t->curl_code = curl_easy_perform(curl);
	} else {
		t->curl_code = CURLE_WRITE_ERROR;
	}
	curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &t->status);
	if (t->file != NULL) {
		t->file_size = ftell(t->file);
		fclose(t->file);
		if (t->curl_code != CURLE_OK) {
			remove(t->save_path);
		}
	}
	if (debug) {
		fprintf(stderr, "YZcommon: task %lld %s -> curl %d, HTTP %ld\n", t->id, t->url, t->curl_code, t->status);
	}
	curl_slist_free_all(headers);
	curl_easy_cleanup(curl);
	pthread_mutex_lock(&lock);
	t->done = 1;
	pthread_mutex_unlock(&lock);
	return NULL;
}

static jlong start_task(JNIEnv *env, int kind, jstring url, jstring body, jstring save_path, jint priority) {
	task *t = calloc(1, sizeof(task));
	pthread_t thread;
	t->kind = kind;
	char *given = copy_string(env, url);
	t->url = escape_url(given);
	free(given);
	t->body = copy_string(env, body);
	t->save_path = copy_string(env, save_path);
	t->priority = priority;
	pthread_mutex_lock(&lock);
	t->id = next_id++;
	if (user_token != NULL) {
		t->token = strdup(user_token);
	}
	task **end = &tasks;
	while (*end != NULL) {
		end = &(*end)->next;
	}
	*end = t;
	pthread_mutex_unlock(&lock);
	pthread_create(&thread, NULL, run_task, t);
	pthread_detach(thread);
	return t->id;
}

static task *find_task(long long id) {
	task *t = tasks;
	while (t != NULL && t->id != id) {
		t = t->next;
	}
	return t;
}

static jboolean mark_removed(long long id) {
	pthread_mutex_lock(&lock);
	task *t = find_task(id);
	if (t != NULL) {
		t->removed = 1;
	}
	pthread_mutex_unlock(&lock);
	return t != NULL ? JNI_TRUE : JNI_FALSE;
}

static void deliver(JNIEnv *env, task *t) {
	jclass type = (*env)->GetObjectClass(env, callback);
	if (t->kind == KIND_DOWNLOAD) {
		if (t->curl_code == CURLE_OK) {
			(*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, type, "OnNativeDownCompleted", "(J)V"),
					(jlong) t->id);
		} else {
			(*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, type, "OnNativeDownError", "(JI)V"),
					(jlong) t->id, (jint) (t->status >= 400 ? t->status : t->curl_code));
		}
	} else if (t->curl_code == CURLE_OK && t->status < 400) {
		(*env)->CallVoidMethod(env, callback,
				(*env)->GetMethodID(env, type, "OnNativeHttpRequestCompleted", "(JLjava/lang/String;)V"),
				(jlong) t->id, new_string(env, t->response != NULL ? t->response : "", t->response_len));
	} else {
		jstring text;
		int code = SERVER_ERROR;
		if (t->curl_code == CURLE_OK) {
			text = new_string(env, t->response != NULL ? t->response : "", t->response_len);
		} else {
			code = t->curl_code;
			text = (*env)->NewStringUTF(env, curl_easy_strerror(t->curl_code));
		}
		(*env)->CallVoidMethod(env, callback,
				(*env)->GetMethodID(env, type, "OnNativeHttpRequestError", "(JILjava/lang/String;)V"),
				(jlong) t->id, (jint) code, text);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void free_task(task *t) {
	free(t->url);
	free(t->body);
	free(t->save_path);
	free(t->token);
	free(t->response);
	free(t);
}

JNIEXPORT jboolean JNICALL Java_com_fenvotro_yznative_YzCommonNative_createYzCommonNative(JNIEnv *env, jobject self,
		jobject cb, jboolean is_debug, jstring server, jstring token) {
	if (cb == NULL) {
		return JNI_FALSE;
	}
	curl_global_init(CURL_GLOBAL_ALL);
	pthread_mutex_lock(&lock);
	if (callback != NULL) {
		(*env)->DeleteGlobalRef(env, callback);
	}
	callback = (*env)->NewGlobalRef(env, cb);
	debug = is_debug;
	free(user_token);
	user_token = copy_string(env, token);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvotro_yznative_YzCommonNative_destoryYzCommonNative(JNIEnv *env, jobject self) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvotro_yznative_YzCommonNative_dispatchYzCommonNativeMsg(JNIEnv *env, jobject self) {
	task *finished = NULL, **end = &finished;
	pthread_mutex_lock(&lock);
	task **link = &tasks;
	while (*link != NULL) {
		task *t = *link;
		/* a delivered download stays for its progress until it is removed */
		if (t->done && (t->kind != KIND_DOWNLOAD || !t->delivered || t->removed)) {
			*link = t->next;
			t->next = NULL;
			*end = t;
			end = &t->next;
		} else {
			link = &t->next;
		}
	}
	pthread_mutex_unlock(&lock);
	jboolean delivered = JNI_FALSE;
	while (finished != NULL) {
		task *t = finished;
		finished = t->next;
		if (!t->removed && !t->delivered && callback != NULL) {
			deliver(env, t);
			delivered = JNI_TRUE;
		}
		if (t->kind == KIND_DOWNLOAD && !t->removed) {
			t->delivered = 1;
			pthread_mutex_lock(&lock);
			t->next = tasks;
			tasks = t;
			pthread_mutex_unlock(&lock);
		} else {
			free_task(t);
		}
	}
	return delivered;
}

JNIEXPORT jlong JNICALL Java_com_fenvotro_yznative_YzCommonNative_downloadTaskNative(JNIEnv *env, jobject self,
		jstring url, jstring save_path, jint priority) {
	return start_task(env, KIND_DOWNLOAD, url, NULL, save_path, priority);
}

JNIEXPORT jboolean JNICALL Java_com_fenvotro_yznative_YzCommonNative_removeTaskNative(JNIEnv *env, jobject self, jlong id) {
	return mark_removed(id);
}

JNIEXPORT jboolean JNICALL Java_com_fenvotro_yznative_YzCommonNative_removeAllTaskNative(JNIEnv *env, jobject self) {
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_fenvotro_yznative_YzCommonNative_httpPostRequestNative(JNIEnv *env, jobject self,
		jstring url, jstring param, jboolean encrypt) {
	return start_task(env, KIND_POST, url, param, NULL, 0);
}

JNIEXPORT jlong JNICALL Java_com_fenvotro_yznative_YzCommonNative_httpGetRequestNative(JNIEnv *env, jobject self, jstring url) {
	return start_task(env, KIND_GET, url, NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_fenvotro_yznative_YzCommonNative_removeHttpRequestNative(JNIEnv *env, jobject self, jlong id) {
	mark_removed(id);
}

JNIEXPORT void JNICALL Java_com_fenvotro_yznative_YzCommonNative_pauseDownloadNative(JNIEnv *env, jobject self) {
	downloads_paused = 1;
}

JNIEXPORT void JNICALL Java_com_fenvotro_yznative_YzCommonNative_resumeDownloadNative(JNIEnv *env, jobject self) {
	downloads_paused = 0;
}

JNIEXPORT void JNICALL Java_com_fenvotro_yznative_YzCommonNative_setTaskPriorityNative(JNIEnv *env, jobject self,
		jlong id, jint priority) {
	pthread_mutex_lock(&lock);
	task *t = find_task(id);
	if (t != NULL) {
		t->priority = priority;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_fenvotro_yznative_YzCommonNative_getTaskProgressNative(JNIEnv *env, jobject self,
		jlong id, jobject info) {
	long long total = 0, now = 0, size = 0;
	pthread_mutex_lock(&lock);
	task *t = find_task(id);
	if (t != NULL) {
		total = t->total;
		now = t->now;
		size = t->done ? t->file_size : now;
	}
	pthread_mutex_unlock(&lock);
	if (t == NULL) {
		return JNI_FALSE;
	}
	jclass type = (*env)->GetObjectClass(env, info);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, type, "totalsize", "J"), total);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, type, "nowsize", "J"), now);
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, type, "filesize", "J"), size);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_fenvotro_yznative_YzCommonNative_setUserToken(JNIEnv *env, jobject self, jstring token) {
	char *copy = copy_string(env, token);
	pthread_mutex_lock(&lock);
	free(user_token);
	user_token = copy;
	pthread_mutex_unlock(&lock);
}
