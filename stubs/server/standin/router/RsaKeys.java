package standin.router;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Part of the router stand-in: the key pair of the native library bhursa (src/main/c/bhursa.c), so
 * the stand-in reads the app's *_rsa fields and writes ones the app can decrypt. Same format as bhursa:
 * UTF-8 text in blocks of at most 53 bytes, each PKCS#1 v1.5 encrypted with the public key to 64 bytes,
 * written as lowercase hex (128 chars per block).
 */
final class RsaKeys {
	/** PKCS#8 private key (512-bit RSA). */
	private static final String PRIVATE_KEY_PEM =
			"-----BEGIN PRIVATE KEY-----\n"
			+ "MIIBVQIBADANBgkqhkiG9w0BAQEFAASCAT8wggE7AgEAAkEAploi7+PJEPISiaFT\n"
			+ "YmOb+mIJ1ftzNz9GFuDF98eUY5zkwwv+RVJjldD6VQik5cjKqcJngHZlFf9Cuyfo\n"
			+ "xXrtSwIDAQABAkEAnKvJubsDlCUY1myNFt4Peho5f0HJul+qSEO7z2g1VjZZ5fSv\n"
			+ "fRdTNs8RpeLdaaHenqkxIS9bYstC5sYlR4OsoQIhANKWTmPfkLntkyLHxfy/7PC2\n"
			+ "cFTvfialqWcUrK7pZYS7AiEAyjnJVKDMPex3wbTvD7w/jKd/8gf/ovqv5QHPe8hP\n"
			+ "+LECIQCzley57UEN3hWZFoa4WbAlQ2AefrK1IJeLyazN6Upi2wIgT0VbsHrf1R5O\n"
			+ "y3X7iDWIy8AVHXEZOm/+Z0zQYnthLeECIG2fSTqnL9g123U2XUy2/7WNjNVC/Nrm\n"
			+ "X7khykdlsKMm\n"
			+ "-----END PRIVATE KEY-----\n";
	/** X.509 SubjectPublicKeyInfo public key. */
	private static final String PUBLIC_KEY_PEM =
			"-----BEGIN PUBLIC KEY-----\n"
			+ "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKZaIu/jyRDyEomhU2Jjm/piCdX7czc/\n"
			+ "RhbgxffHlGOc5MML/kVSY5XQ+lUIpOXIyqnCZ4B2ZRX/Qrsn6MV67UsCAwEAAQ==\n"
			+ "-----END PUBLIC KEY-----\n";
	private static final int RSA_BYTES = 64;
	private static final int PLAIN_MAX = RSA_BYTES - 11;

	private RsaKeys() {
	}

	private static byte[] der(String pem) {
		return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
	}

	private static Cipher cipher(int mode) throws Exception {
		KeyFactory kf = KeyFactory.getInstance("RSA");
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(mode, mode == Cipher.ENCRYPT_MODE ? kf.generatePublic(new X509EncodedKeySpec(der(PUBLIC_KEY_PEM)))
				: kf.generatePrivate(new PKCS8EncodedKeySpec(der(PRIVATE_KEY_PEM))));
		return c;
	}

	/** Text to the hex of its encryption with the public key; "" if encryption fails. */
	static String encryptHex(String text) {
		try {
			Cipher c = cipher(Cipher.ENCRYPT_MODE);
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			StringBuilder hex = new StringBuilder();
			int pos = 0;
			do {
				int n = Math.min(PLAIN_MAX, plain.length - pos);
				for (byte b : c.doFinal(plain, pos, n)) {
					hex.append(String.format("%02x", b & 0xff));
				}
				pos += n;
			} while (pos < plain.length);
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Hex from encryptHex or bhursa back to the text; "" gives "", hex that does not decrypt gives null. */
	static String decryptHex(String hex) {
		if (hex == null || hex.length() % (RSA_BYTES * 2) != 0 || !hex.matches("[0-9a-fA-F]*")) {
			return null;
		}
		try {
			Cipher c = cipher(Cipher.DECRYPT_MODE);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			byte[] block = new byte[RSA_BYTES];
			for (int b = 0; b < hex.length(); b += RSA_BYTES * 2) {
				for (int i = 0; i < RSA_BYTES; i++) {
					block[i] = (byte) Integer.parseInt(hex.substring(b + i * 2, b + i * 2 + 2), 16);
				}
				plain.write(c.doFinal(block));
			}
			return new String(plain.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
