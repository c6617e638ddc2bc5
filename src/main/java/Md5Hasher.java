/**
 * Md5Hasher.java
 *
 * Self-contained MD5 implementation (RFC 1321) with no dependencies
 * outside of the standard MIDP profile. The four nonlinear functions
 * ({@code F}, {@code G}, {@code H}, {@code I}) live as private helper
 * methods that compute one step each. {@link #hash(String)} is the
 * public entry; characters of the message are packed one per byte, and
 * the result is the 32-character lower-case hex digest.
 */
public final class Md5Hasher {
	String hexDigits = "0123456789abcdef";

	/**
	 * Return the integer value as an 8-digit lower-case hex string,
	 * least significant byte first
	 */
	private String toHex(int value) {
		String hex = "";

		for (int i = 0; i <= 3; i++) {
			hex = hex + hexDigits.charAt((value >> i * 8 + 4) & 15) + hexDigits.charAt((value >> i * 8) & 15);
		}

		return hex;
	}

	/** Creates an array of words that make up the message **/

	private static int[] toWordArray(String message) {
		int wordCount, wordLength = message.length(), numberOfWords_temp1 = wordLength + 8, numberOfWords_temp2 = (numberOfWords_temp1 - (numberOfWords_temp1 % 64)) / 64, numberOfWords = (numberOfWords_temp2 + 1) * 16, j, i = 0;

		/* Initialise the word array to empty */

		int[] wordArray = new int[numberOfWords];

		for (j = 0; j < numberOfWords; j++) {
			wordArray[j] = 0;
		}

		/*
		 * Create the word array, append the 0x80 padding byte and store the bit
		 * length of the original string in the second-to-last word
		 */

		for (i = 0; i < wordLength; i++) {
			wordCount = (i - (i % 4)) / 4;
			wordArray[wordCount] = (wordArray[wordCount] | (message.charAt(i) << i % 4 * 8));
		}

		wordCount = (i - (i % 4)) / 4;
		wordArray[wordCount] = (wordArray[wordCount] | (0x80 << i % 4 * 8));
		wordArray[numberOfWords - 2] = wordLength * 8;

		return wordArray;
	}

	/** Adds the integer x and y, treating them both as unsigned values. **/

	private static int addUnsigned(int x, int y) {
		int x8 = (x & 0x80000000);
		int y8 = (y & 0x80000000);
		int x4 = (x & 0x40000000);
		int y4 = (y & 0x40000000);
		int result = (x & 0x3FFFFFFF) + (y & 0x3FFFFFFF);

		if ((x4 & y4) != 0) {
			return (result ^ 0x80000000 ^ x8 ^ y8);
		}

		if ((x4 | y4) != 0) {
			if ((result & 0x40000000) != 0) {
				return (result ^ 0xC0000000 ^ x8 ^ y8);
			} else {
				return (result ^ 0x40000000 ^ x8 ^ y8);
			}
		} else {
			return (result ^ x8 ^ y8);
		}
	}

	/** Rotates the word (bitwise) to the left **/

	private static int rotateLeft(int value, int shift) {
		return ((value << shift) | (value >>> (32 - shift)));
	}

	private int step(int g, int a, int b, int x, int s, int ac) {
		a = addUnsigned(a, g);
		a = addUnsigned(a, x);
		a = addUnsigned(a, ac);
		a = rotateLeft(a, s);
		a = addUnsigned(a, b);

		return a;
	}

	private int roundF(int a, int b, int c, int d, int x, int s, int ac) {
		return step(((b & c) | (~b & d)), a, b, x, s, ac);
	}

	private int roundG(int a, int b, int c, int d, int x, int s, int ac) {
		return step(((b & d) | (c & ~d)), a, b, x, s, ac);
	}

	private int roundH(int a, int b, int c, int d, int x, int s, int ac) {
		return step((b ^ c ^ d), a, b, x, s, ac);
	}

	private int roundI(int a, int b, int c, int d, int x, int s, int ac) {
		return step((c ^ (b | ~d)), a, b, x, s, ac);
	}

	/** Returns the MD5 hash of the message, as a 32-character hex string. **/

	public final String hash(String message) {
		int AA, BB, CC, DD, a, b, c, d;
		int S11 = 7, S12 = 12, S13 = 17, S14 = 22;
		int S21 = 5, S22 = 9, S23 = 14, S24 = 20;
		int S31 = 4, S32 = 11, S33 = 16, S34 = 23;
		int S41 = 6, S42 = 10, S43 = 15, S44 = 21;

		int[] wordArray = toWordArray(message);

		/* Initialise the working values of the hash */

		a = 0x67452301;
		b = 0xEFCDAB89;
		c = 0x98BADCFE;
		d = 0x10325476;

		/* Update a, b, c and d */

		for (int k = 0; k < wordArray.length; k += 16) {
			AA = a;
			BB = b;
			CC = c;
			DD = d;

			/* 1st Round */

			a = roundF(a, b, c, d, wordArray[k + 0], S11, 0xD76AA478);
			d = roundF(d, a, b, c, wordArray[k + 1], S12, 0xE8C7B756);
			c = roundF(c, d, a, b, wordArray[k + 2], S13, 0x242070DB);
			b = roundF(b, c, d, a, wordArray[k + 3], S14, 0xC1BDCEEE);
			a = roundF(a, b, c, d, wordArray[k + 4], S11, 0xF57C0FAF);
			d = roundF(d, a, b, c, wordArray[k + 5], S12, 0x4787C62A);
			c = roundF(c, d, a, b, wordArray[k + 6], S13, 0xA8304613);
			b = roundF(b, c, d, a, wordArray[k + 7], S14, 0xFD469501);
			a = roundF(a, b, c, d, wordArray[k + 8], S11, 0x698098D8);
			d = roundF(d, a, b, c, wordArray[k + 9], S12, 0x8B44F7AF);
			c = roundF(c, d, a, b, wordArray[k + 10], S13, 0xFFFF5BB1);
			b = roundF(b, c, d, a, wordArray[k + 11], S14, 0x895CD7BE);
			a = roundF(a, b, c, d, wordArray[k + 12], S11, 0x6B901122);
			d = roundF(d, a, b, c, wordArray[k + 13], S12, 0xFD987193);
			c = roundF(c, d, a, b, wordArray[k + 14], S13, 0xA679438E);
			b = roundF(b, c, d, a, wordArray[k + 15], S14, 0x49B40821);

			/* 2nd Round */

			a = roundG(a, b, c, d, wordArray[k + 1], S21, 0xF61E2562);
			d = roundG(d, a, b, c, wordArray[k + 6], S22, 0xC040B340);
			c = roundG(c, d, a, b, wordArray[k + 11], S23, 0x265E5A51);
			b = roundG(b, c, d, a, wordArray[k + 0], S24, 0xE9B6C7AA);
			a = roundG(a, b, c, d, wordArray[k + 5], S21, 0xD62F105D);
			d = roundG(d, a, b, c, wordArray[k + 10], S22, 0x2441453);
			c = roundG(c, d, a, b, wordArray[k + 15], S23, 0xD8A1E681);
			b = roundG(b, c, d, a, wordArray[k + 4], S24, 0xE7D3FBC8);
			a = roundG(a, b, c, d, wordArray[k + 9], S21, 0x21E1CDE6);
			d = roundG(d, a, b, c, wordArray[k + 14], S22, 0xC33707D6);
			c = roundG(c, d, a, b, wordArray[k + 3], S23, 0xF4D50D87);
			b = roundG(b, c, d, a, wordArray[k + 8], S24, 0x455A14ED);
			a = roundG(a, b, c, d, wordArray[k + 13], S21, 0xA9E3E905);
			d = roundG(d, a, b, c, wordArray[k + 2], S22, 0xFCEFA3F8);
			c = roundG(c, d, a, b, wordArray[k + 7], S23, 0x676F02D9);
			b = roundG(b, c, d, a, wordArray[k + 12], S24, 0x8D2A4C8A);

			/* 3rd Round */

			a = roundH(a, b, c, d, wordArray[k + 5], S31, 0xFFFA3942);
			d = roundH(d, a, b, c, wordArray[k + 8], S32, 0x8771F681);
			c = roundH(c, d, a, b, wordArray[k + 11], S33, 0x6D9D6122);
			b = roundH(b, c, d, a, wordArray[k + 14], S34, 0xFDE5380C);
			a = roundH(a, b, c, d, wordArray[k + 1], S31, 0xA4BEEA44);
			d = roundH(d, a, b, c, wordArray[k + 4], S32, 0x4BDECFA9);
			c = roundH(c, d, a, b, wordArray[k + 7], S33, 0xF6BB4B60);
			b = roundH(b, c, d, a, wordArray[k + 10], S34, 0xBEBFBC70);
			a = roundH(a, b, c, d, wordArray[k + 13], S31, 0x289B7EC6);
			d = roundH(d, a, b, c, wordArray[k + 0], S32, 0xEAA127FA);
			c = roundH(c, d, a, b, wordArray[k + 3], S33, 0xD4EF3085);
			b = roundH(b, c, d, a, wordArray[k + 6], S34, 0x4881D05);
			a = roundH(a, b, c, d, wordArray[k + 9], S31, 0xD9D4D039);
			d = roundH(d, a, b, c, wordArray[k + 12], S32, 0xE6DB99E5);
			c = roundH(c, d, a, b, wordArray[k + 15], S33, 0x1FA27CF8);
			b = roundH(b, c, d, a, wordArray[k + 2], S34, 0xC4AC5665);

			/* 4th Round */

			a = roundI(a, b, c, d, wordArray[k + 0], S41, 0xF4292244);
			d = roundI(d, a, b, c, wordArray[k + 7], S42, 0x432AFF97);
			c = roundI(c, d, a, b, wordArray[k + 14], S43, 0xAB9423A7);
			b = roundI(b, c, d, a, wordArray[k + 5], S44, 0xFC93A039);
			a = roundI(a, b, c, d, wordArray[k + 12], S41, 0x655B59C3);
			d = roundI(d, a, b, c, wordArray[k + 3], S42, 0x8F0CCC92);
			c = roundI(c, d, a, b, wordArray[k + 10], S43, 0xFFEFF47D);
			b = roundI(b, c, d, a, wordArray[k + 1], S44, 0x85845DD1);
			a = roundI(a, b, c, d, wordArray[k + 8], S41, 0x6FA87E4F);
			d = roundI(d, a, b, c, wordArray[k + 15], S42, 0xFE2CE6E0);
			c = roundI(c, d, a, b, wordArray[k + 6], S43, 0xA3014314);
			b = roundI(b, c, d, a, wordArray[k + 13], S44, 0x4E0811A1);
			a = roundI(a, b, c, d, wordArray[k + 4], S41, 0xF7537E82);
			d = roundI(d, a, b, c, wordArray[k + 11], S42, 0xBD3AF235);
			c = roundI(c, d, a, b, wordArray[k + 2], S43, 0x2AD7D2BB);
			b = roundI(b, c, d, a, wordArray[k + 9], S44, 0xEB86D391);

			a = addUnsigned(a, AA);
			b = addUnsigned(b, BB);
			c = addUnsigned(c, CC);
			d = addUnsigned(d, DD);
		}

		return (toHex(a) + toHex(b) + toHex(c) + toHex(d));
	}
}
