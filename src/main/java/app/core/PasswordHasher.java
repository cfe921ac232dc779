package app.core;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stored format is "iterations:saltHex:hashHex". For example, "1000:" is followed by 48 hex salt
 * chars, a colon, and 48 hex hash chars.
 */
public abstract class PasswordHasher {
    /**
     * Returns a salted PBKDF2 hash of the password.
     *
     * @param   password  the password to hash
     * @return  a salted PBKDF2 hash of the password
     */
    public static String hashPassword(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return hashPassword(password.toCharArray());
    }

    /**
     * Returns a salted PBKDF2 hash of the password.
     *
     * @param   password  the password to hash
     * @return  a salted PBKDF2 hash of the password
     */
    public static String hashPassword( char[] password ) throws NoSuchAlgorithmException, InvalidKeySpecException {
        int HASH_BYTE_SIZE = 24;
        SecureRandom random = new SecureRandom();
        // The salt length reuses the hash size: 24 bytes, giving 48 hex chars.
        byte[] salt = new byte[HASH_BYTE_SIZE];
        random.nextBytes(salt);
        int ITERATIONS = 1000; // Iteration Of Strength
        // its better to have salt and hash, separated
        // with something, I have separated it with : delimiter
        byte[] hash = deriveKey(password, salt, ITERATIONS, HASH_BYTE_SIZE);

        // Must equal the ITERATIONS value used for deriving the key. Validation reads the count
        // from the stored string, so a mismatch makes every check fail.
        int canonicalIterations = 1000;

        return canonicalIterations +
                ":" + toHex(salt) +
                ":" + toHex(hash);
    }

    /**
     * Returns a salted PBKDF2 hash of the password.
     *
     * @param   password        the password to hash
     * @param   salt the salt
     * @param   iterations      the iteration count (slowness factor)
     * @param   bytes           the length of the hash to compute in bytes
     * @return  a salted PBKDF2 hash of the password
     */
    public static byte[] deriveKey(
            char[] password,
            byte[] salt,
            int iterations,
            int bytes
    ) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // PBEKeySpec takes its key length in bits, so 24 bytes becomes 192.
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return skf.generateSecret(spec).getEncoded();
    }

    /**
     * Validates a password using a salted hash.
     * <p>
     * The stored hash has the form iterations:salt:hash; the password is hashed again
     * with the same salt and iteration count and compared with the stored hash.
     *
     * @param   password        the password to check
     * @param   correctHash     the hash of the valid password
     * @return  true if the password is correct, false if not
     */
    public static boolean validatePassword(String password, String correctHash)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        return validatePassword(password.toCharArray(), correctHash);
    }

    /**
     * Validates a password using a salted hash.
     *
     * @param   password        the password to check
     * @param   correctHash     the hash of the valid password
     * @return  true if the password is correct, false if not
     */
    public static boolean validatePassword(char[] password, String correctHash)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        // Decode the hash into its parameters
        String[] params = correctHash.split(":");
        int ITERATION_INDEX = 0;
        // A stored hash with fewer than three parts throws ArrayIndexOutOfBoundsException.
        // Non-numeric or bad hex throws NumberFormatException.
        int iterations = Integer.parseInt(params[ITERATION_INDEX]);
        int SALT_INDEX = 1;
        byte[] salt = fromHex(params[SALT_INDEX]);
        int PBKDF2_INDEX = 2;
        byte[] hash = fromHex(params[PBKDF2_INDEX]);
        // Compute the hash of the provided password, using the same salt,
        // iteration count, and hash length
        byte[] testHash = deriveKey(password, salt, iterations, hash.length);
        // Compare the hashes in constant time. The password is correct if
        // both hashes match.
        return slowEquals(hash, testHash);
    }

    /**
     * Compares two byte arrays in length-constant time.
     *
     * @param   a the first byte array
     * @param   b the second byte array
     * @return  true if both byte arrays are the same, false if not
     */
    public static boolean slowEquals(byte[] a, byte[] b) {
        // A length difference makes diff nonzero before the loop. The loop runs fully over the
        // shorter array, so timing does not depend on where the bytes first differ.
        int diff = a.length ^ b.length;
        for(int i = 0; i < a.length && i < b.length; i++)
            diff |= a[i] ^ b[i];
        return diff == 0;
    }

    /**
     * Converts a string of hexadecimal characters into a byte array.
     *
     * @param   hex the hex string
     * @return  the hex string decoded into a byte array
     */
    public static byte[] fromHex(String hex) {
        // Expects an even length; an odd trailing character is silently dropped.
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return binary;
    }

    /**
     * Converts a byte array into a hexadecimal string.
     *
     * @param   array the byte array to convert
     * @return  a length*2 character string encoding the byte array
     */
    public static String toHex(byte[] array) {
        // The signum of 1 treats the bytes as unsigned. The leading zeros lost here are restored
        // by the padding below. For example, {0x00,0x0f} gives "f", padded to "000f".
        BigInteger bi = new BigInteger(1,  array);
        String hex = bi.toString(16);
        int paddingLength = (array.length * 2) - hex.length();
        if (paddingLength > 0) {
            return String.format("%0" + paddingLength + "d", 0) + hex;
        } else {
            return hex;
        }
    }
}
