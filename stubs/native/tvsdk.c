/* Stand-in for the SDK's native libtvsdk.so: PaymentJniUtils.isSameHash(filePath, hash) is true when
 * the SHA-256 of the file, in hex, equals the given hash, case ignored. OpenSSL's libcrypto hashes. */
#include <jni.h>
#include <stdio.h>
#include <strings.h>
#include <openssl/evp.h>

static int sha256_hex(const char *path, char *hex)
{
    unsigned char buf[4096], digest[EVP_MAX_MD_SIZE];
    unsigned int len = 0;
    size_t n;
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return 0;
    }
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
    while ((n = fread(buf, 1, sizeof(buf), f)) > 0) {
        EVP_DigestUpdate(ctx, buf, n);
    }
    EVP_DigestFinal_ex(ctx, digest, &len);
    EVP_MD_CTX_free(ctx);
    fclose(f);
    for (unsigned int i = 0; i < len; i++) {
        sprintf(hex + 2 * i, "%02x", digest[i]);
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_huawei_digital_tv_jni_PaymentJniUtils_isSameHash(JNIEnv *env, jclass cls,
        jstring filePath, jstring hashCode)
{
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    if (filePath == NULL || hashCode == NULL) {
        return JNI_FALSE;
    }
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    const char *hash = (*env)->GetStringUTFChars(env, hashCode, NULL);
    jboolean same = sha256_hex(path, hex) && strcasecmp(hex, hash) == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    (*env)->ReleaseStringUTFChars(env, hashCode, hash);
    return same;
}
