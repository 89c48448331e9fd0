/*
 * Stand-in for the native library wemob-core that PBAESUtil loads. The real library's cipher is
 * not available; this one undoes the stand-in ad server's encoding: the uppercase (or lowercase)
 * hex text of the reply's UTF-8 bytes, as PBAESUtil.toHex writes it. Text that is not hex gives
 * null, as a failed decryption does.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int nibble(char c) {
  if (c >= '0' && c <= '9') return c - '0';
  if (c >= 'A' && c <= 'F') return c - 'A' + 10;
  if (c >= 'a' && c <= 'f') return c - 'a' + 10;
  return -1;
}

JNIEXPORT jbyteArray JNICALL
Java_com_we_sdk_core_internal_utils_PBAESUtil_native_1decrypt(JNIEnv *env, jclass cls, jstring src) {
  if (src == NULL) return NULL;
  const char *s = (*env)->GetStringUTFChars(env, src, NULL);
  if (s == NULL) return NULL;
  jsize len = (jsize) strlen(s);
  jbyteArray out = NULL;
  if (len % 2 == 0) {
    jsize n = len / 2;
    jbyte *buf = malloc(n > 0 ? n : 1);
    jsize i;
    for (i = 0; i < n; i++) {
      int hi = nibble(s[2 * i]), lo = nibble(s[2 * i + 1]);
      if (hi < 0 || lo < 0) break;
      buf[i] = (jbyte) ((hi << 4) | lo);
    }
    if (i == n) {
      out = (*env)->NewByteArray(env, n);
      if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    }
    free(buf);
  }
  (*env)->ReleaseStringUTFChars(env, src, s);
  return out;
}
