/*
 * Hashes a string's bytes in the platform default charset with MD5 and returns the digest as
 * lowercase hex; create returns null for null input.
 */
package by.soldeto.lib.helper.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String create(String s) throws NoSuchAlgorithmException {
	      if(s == null) return null;
	      MessageDigest m = MessageDigest.getInstance("MD5");
	      m.update(s.getBytes());
	      // Signum 1 keeps the number positive, and toString(16) drops leading zero digits, so
	      // this result can be shorter than 32 characters.
	      return new BigInteger(1,m.digest()).toString(16);
	}
	
	public static String create1(String s) {
	    try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString(
                        (messageDigest[i] & 0xFF) + 0x100, 16).substring(1));

            StringBuffer tmp = new StringBuffer();
            // Each byte is padded to two digits, so 0x0a becomes "0a" and the result is always 32
            // characters.
            for (int i = 0; i < messageDigest.length; i++) {
                int b = messageDigest[i] & 0xff;
                if (Integer.toHexString(b).length() == 1)
                    tmp.append('0');
                tmp.append(Integer.toHexString(b));
            }
            return tmp.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
	}
}
