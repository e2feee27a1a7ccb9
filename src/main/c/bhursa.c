/*
 * bhursa: the native RSA library that com.telritra.urouter.utils.JNIRsaHelper loads.
 * A 512-bit key pair made for this project (the router stand-in, stubs/server/standin/router/RsaKeys.java,
 * holds the same pair). Encrypt: UTF-8 text -> lowercase hex of its PKCS#1 v1.5 encryption with the
 * public key; decrypt: that hex -> text with the private key. Text longer than one block (53 bytes)
 * goes in 53-byte blocks, each giving 128 hex chars. RSA from OpenSSL libcrypto (EVP API).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>

#define RSA_BYTES 64                    /* 512-bit modulus */
#define PLAIN_MAX (RSA_BYTES - 11)      /* PKCS#1 v1.5 padding takes 11 bytes */

static const char PUBLIC_KEY_PEM[] =
	"-----BEGIN PUBLIC KEY-----\n"
	"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKZaIu/jyRDyEomhU2Jjm/piCdX7czc/\n"
	"RhbgxffHlGOc5MML/kVSY5XQ+lUIpOXIyqnCZ4B2ZRX/Qrsn6MV67UsCAwEAAQ==\n"
	"-----END PUBLIC KEY-----\n";

static const char PRIVATE_KEY_PEM[] =
	"-----BEGIN PRIVATE KEY-----\n"
	"MIIBVQIBADANBgkqhkiG9w0BAQEFAASCAT8wggE7AgEAAkEAploi7+PJEPISiaFT\n"
	"YmOb+mIJ1ftzNz9GFuDF98eUY5zkwwv+RVJjldD6VQik5cjKqcJngHZlFf9Cuyfo\n"
	"xXrtSwIDAQABAkEAnKvJubsDlCUY1myNFt4Peho5f0HJul+qSEO7z2g1VjZZ5fSv\n"
	"fRdTNs8RpeLdaaHenqkxIS9bYstC5sYlR4OsoQIhANKWTmPfkLntkyLHxfy/7PC2\n"
	"cFTvfialqWcUrK7pZYS7AiEAyjnJVKDMPex3wbTvD7w/jKd/8gf/ovqv5QHPe8hP\n"
	"+LECIQCzley57UEN3hWZFoa4WbAlQ2AefrK1IJeLyazN6Upi2wIgT0VbsHrf1R5O\n"
	"y3X7iDWIy8AVHXEZOm/+Z0zQYnthLeECIG2fSTqnL9g123U2XUy2/7WNjNVC/Nrm\n"
	"X7khykdlsKMm\n"
	"-----END PRIVATE KEY-----\n";

/* one PKCS#1 v1.5 encryption (pub) or decryption (!pub) of in; returns the output length or -1 */
static int rsa_block(int pub, const unsigned char *in, size_t inLen, unsigned char *out)
{
	BIO *bio = BIO_new_mem_buf(pub ? PUBLIC_KEY_PEM : PRIVATE_KEY_PEM, -1);
	EVP_PKEY *key = pub ? PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL) : PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
	EVP_PKEY_CTX *ctx = key ? EVP_PKEY_CTX_new(key, NULL) : NULL;
	size_t outLen = RSA_BYTES;
	int ok = ctx != NULL
		&& (pub ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) > 0
		&& EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0
		&& (pub ? EVP_PKEY_encrypt(ctx, out, &outLen, in, inLen) : EVP_PKEY_decrypt(ctx, out, &outLen, in, inLen)) > 0;
	EVP_PKEY_CTX_free(ctx);
	EVP_PKEY_free(key);
	BIO_free(bio);
	return ok ? (int)outLen : -1;
}

/* the UTF-8 bytes of a Java string (String.getBytes("UTF-8")) */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
	jclass cls = (*env)->GetObjectClass(env, s);
	jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	return (*env)->ExceptionCheck(env) ? NULL : bytes;
}

/* new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const unsigned char *buf, int len)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	jbyteArray arr = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)buf);
	return (jstring)(*env)->NewObject(env, cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

static int hex_val(char c)
{
	return c <= '9' ? c - '0' : (c | 0x20) - 'a' + 10;
}

/* textLength is the Java char count; the whole text is encrypted as UTF-8. Returns "" on failure. */
JNIEXPORT jstring JNICALL Java_com_telritra_urouter_utils_JNIRsaHelper_rsaEncryptHexStr(JNIEnv *env, jclass clazz, jstring srcText, jint textLength)
{
	static const char HEX[] = "0123456789abcdef";
	jbyteArray arr;
	jsize len, pos = 0;
	jbyte *plain;
	char *hex;
	unsigned char block[RSA_BYTES];
	size_t hexLen = 0;
	jstring result;
	(void)clazz; (void)textLength;
	if (srcText == NULL || (arr = utf8_bytes(env, srcText)) == NULL)
		return (*env)->NewStringUTF(env, "");
	len = (*env)->GetArrayLength(env, arr);
	plain = (*env)->GetByteArrayElements(env, arr, NULL);
	hex = malloc((len / PLAIN_MAX + 1) * RSA_BYTES * 2 + 1);
	do {
		int n = len - pos < PLAIN_MAX ? len - pos : PLAIN_MAX;
		int outLen = rsa_block(1, (unsigned char *)plain + pos, n, block);
		if (outLen != RSA_BYTES) {
			hexLen = 0;
			break;
		}
		for (int i = 0; i < outLen; i++) {
			hex[hexLen++] = HEX[block[i] >> 4];
			hex[hexLen++] = HEX[block[i] & 15];
		}
		pos += n;
	} while (pos < len);
	hex[hexLen] = '\0';
	(*env)->ReleaseByteArrayElements(env, arr, plain, JNI_ABORT);
	result = (*env)->NewStringUTF(env, hex);
	free(hex);
	return result;
}

/* flag is unused (the wrapper passes 0). "" gives ""; hex that is not whole blocks or does not decrypt gives null. */
JNIEXPORT jstring JNICALL Java_com_telritra_urouter_utils_JNIRsaHelper_rsaDecryptHexStr(JNIEnv *env, jclass clazz, jstring encryptedStr, jint flag)
{
	const char *hex;
	size_t hexLen, blocks, plainLen = 0;
	unsigned char *plain, block[RSA_BYTES];
	jstring result = NULL;
	(void)clazz; (void)flag;
	if (encryptedStr == NULL)
		return NULL;
	hex = (*env)->GetStringUTFChars(env, encryptedStr, NULL);
	hexLen = strlen(hex);
	blocks = hexLen / (RSA_BYTES * 2);
	plain = malloc(blocks * RSA_BYTES + 1);
	if (hexLen % (RSA_BYTES * 2) == 0 && strspn(hex, "0123456789abcdefABCDEF") == hexLen) {
		size_t b;
		for (b = 0; b < blocks; b++) {
			int outLen;
			for (int i = 0; i < RSA_BYTES; i++)
				block[i] = (unsigned char)(hex_val(hex[(b * RSA_BYTES + i) * 2]) << 4 | hex_val(hex[(b * RSA_BYTES + i) * 2 + 1]));
			outLen = rsa_block(0, block, RSA_BYTES, plain + plainLen);
			if (outLen < 0)
				break;
			plainLen += outLen;
		}
		if (b == blocks)
			result = utf8_string(env, plain, (int)plainLen);
	}
	free(plain);
	(*env)->ReleaseStringUTFChars(env, encryptedStr, hex);
	return result;
}
