package com.telritra.urouter.utils;

import com.mivivik.util.LogUtil;

public class JNIRsaHelper {

	/**
	 * load rsa so library, just one
	 */
	static
	{
        // Runs once when the class is first used; a missing native library makes that first use
        // fail.
        System.loadLibrary("bhursa");
	}
	
	/**
	 * native rsa encrypt method
	 * @param srcText
	 * @param textLength
	 * @return crypted text
	 */
	public static native String rsaEncryptHexStr(String srcText, int textLength);
	
	/**
	 * jni rsa encrypt method export
	 * @param text
	 * @return crypted text in hex
	 */
	public static String jniRsaEncryptHexStr(String text) throws Exception{
			String tag = "JNIRsaHelper";
			// Only the length is logged, never the plain text.
			LogUtil.trace(tag, "before encrypt : "+ text.length() + " chars");
			// Passes the char count as the length.
			String strEncrypted = rsaEncryptHexStr(text, text.length());
			LogUtil.trace(tag, "after decrypt: "+ strEncrypted);
			
			return strEncrypted;
	}
	
	/**
	 * native rsa decrypt method
	 * @param encryptedStr hex format crypted text
	 * @param flag
	 * @return decrypted text
	 */
	public static native String rsaDecryptHexStr(String encryptedStr, int flag);

	/**
	 * jni rsa decrypt method export
	 * @param text hex format crypted text
	 * @return decrypted text
	 */
	public static String jniRsaDecryptHexStr(String text) throws Exception{
			String tag = "JNIRsaHelper";
			LogUtil.trace(tag, "before decrypt : "+ text);
			// The flag is always 0 from this wrapper.
			String strDecrypted = rsaDecryptHexStr(text, 0);
			LogUtil.trace(tag, "after decrypt: "+ (strDecrypted == null ? "null" : strDecrypted.length() + " chars"));
			
			return strDecrypted;
	}
	
	public static void TestRsa() {
		try{
			String encry_text = jniRsaEncryptHexStr("123456");
			System.out.println(encry_text);
			// Runs a fixed ciphertext through decryption and prints the result; all exceptions are
			// dropped.
			String source_text = jniRsaDecryptHexStr("028075df012c92b7db5cab4156aae5fd1afb3f5d4da68589d56ef5c902c82be2d03a082a1e3534bba7281e9a18a42cce1f242df285fcadb004fa121941bf5485");
			System.out.println(source_text);
		}catch(Exception e)
		{
			
		}
	}
	
}
