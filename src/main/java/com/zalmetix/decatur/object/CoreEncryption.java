/*
 * Encrypts and decrypts strings with a key derived from a password by a secret-key factory. The
 * algorithm names, iteration count, key length, passwords and a version threshold are read per
 * user from the core module when the object is built. Each encrypt or decrypt path derives a key
 * from a password and salt, runs the configured cipher with an IV, and converts text between UTF-8
 * and Base64. createIntent packages a fresh salt, a fresh IV and the encrypted core value,
 * choosing between the local and internal passwords by comparing the server version with the
 * stored version code. Decryption needs the same salt, IV and password choice that encryption
 * used.
 */
package com.zalmetix.decatur.object;

import android.content.Intent;
import android.util.Base64;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.log.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CoreEncryption extends CoreInterfaceObject
{
    /**
     * Fixed salt and IV used by the two-argument encrypt and decrypt overloads; their sizes match
     * generateSalt (8 bytes) and generateIV (16 bytes), and text made by one two-argument overload
     * must be read back with the other.
     */
    private static final byte[] EMPTY_SALT = new byte[16/2];
    private static final byte[] EMPTY_IV = new byte[16];

    private int mIterationCount;
    private int mKeyLength;
    private int mVersionCode;

    private String mSecretKeyAlgorithm;
    private String mCipherTransformation;
    private String mInternalKey;
    private String mLocalKey;
    private String mSecretKey;
    private String mKeyAlgorithm;

    public CoreEncryption(CoreInterfaceable coreInterface)
    {
        super(coreInterface);
        // If any read throws, the exception is only logged, and every field not yet assigned keeps
        // its Java default (0 or null) rather than the -1 or empty fallback given to the reads.
        try
        {
            int id = getUserId();
            mIterationCount = getCoreMod().getTaggedInt(id, 508, -1);
            mKeyLength = getCoreMod().getTaggedInt(id, 509, -1);
            mVersionCode = getCoreMod().getTaggedInt(id, 510, -1);
            mSecretKeyAlgorithm = getCoreMod().getTaggedString(id, 502, "");
            mCipherTransformation = getCoreMod().getTaggedString(id, 503, "");
            mInternalKey = getCoreMod().getTaggedString(id, 504, "");
            mLocalKey = getCoreMod().getTaggedString(id, 505, "");
            mSecretKey = getCoreMod().getTaggedString(id, 507, "");
            mKeyAlgorithm = getCoreMod().getTaggedString(id, 506, "");
        }
        catch (Exception exception)
        {
            Log.e("CoreEncryption", "Exception occurred while creating CoreEncryption: " + Log.getStackTrace(exception));
        }
    }

    private SecretKey deriveKey(String key, byte[] salt)
    {
        try
        {
            // PBEKeySpec takes the key length in bits; the password, salt and iteration count must
            // all match between encryption and decryption, or the derived key differs.
            KeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt, mIterationCount, mKeyLength);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(mSecretKeyAlgorithm);
            byte[] k = keyFactory.generateSecret(keySpec).getEncoded();
            // The derived bytes are rewrapped under mKeyAlgorithm so that the cipher in encrypt
            // and decrypt accepts them as a key of that algorithm.
            return new SecretKeySpec(k, mKeyAlgorithm);
        }
        catch (GeneralSecurityException e)
        {
            // Checked crypto failures, such as an unknown algorithm name, reach every caller as an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public Intent createIntent(int serverVersion)
    {
        Intent intent = new Intent();
        // A new salt and IV are drawn on every call and sent in the extras beside the ciphertext,
        // so the receiver can rebuild the key. For example, with mVersionCode 5, serverVersion 4
        // encrypts with the local password and serverVersion 5 encrypts with the internal one.
        byte[] salt = generateSalt();
        byte[] iv = generateIV();
        boolean legacy = isLegacyUtils(serverVersion);
        String value = encryptValue(String.valueOf(getCoreMod().getNSValue()), legacy, salt, iv);
        intent.putExtra("SALT", salt);
        intent.putExtra("IV", iv);
        intent.putExtra("VALUE", value);
        return intent;
    }

    public String decrypt(String value, String key)
    {
        return decrypt(value, key, EMPTY_SALT, EMPTY_IV);
    }

    public String decrypt(String value, String key, byte[] salt, byte[] iv)
    {
        SecretKey secretKey = deriveKey(key, salt);
        // The value must be Base64 without line breaks, as produced by encrypt.
        return decrypt(Base64.decode(value, Base64.NO_WRAP), secretKey, iv);
    }

    public String decrypt(byte[] value, SecretKey secretKey, byte[] iv)
    {
        try
        {
            // A new Cipher is built on each call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance(mCipherTransformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(value);
            return new String(result, "UTF-8");
        }
        catch (GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String decryptValue(String value, boolean legacy, byte[] salt, byte[] iv)
    {
        // The legacy flag must be the one that encryptValue was given, since each branch derives
        // its key from a different password.
        if (legacy)
        {
            return decrypt(value, mLocalKey, salt, iv);
        }
        return decrypt(value, mInternalKey, salt, iv);
    }

    /**
     * Holds only strings and numbers, so there is nothing to release.
     */
    @Override
    public void destroy()
    {

    }

    public String encrypt(String value, String key)
    {
        return encrypt(value, key, EMPTY_SALT, EMPTY_IV);
    }

    public String encrypt(String value, String key, byte[] salt, byte[] iv)
    {
        SecretKey secretKey = deriveKey(key, salt);
        return encrypt(value, secretKey, iv);
    }

    public String encrypt(String value, SecretKey key, byte[] iv)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(mCipherTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] bytes = value.getBytes("UTF-8");
            byte[] result = cipher.doFinal(bytes);
            // NO_WRAP gives a single line with no breaks, and the decrypt overloads decode it with
            // the same flag.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String encryptValue(String value, boolean legacy, byte[] salt, byte[] iv)
    {
        if (legacy)
        {
            return encrypt(value, mLocalKey, salt, iv);
        }
        return encrypt(value, mInternalKey, salt, iv);
    }

    public byte[] generateIV()
    {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] generateSalt()
    {
        SecureRandom random = new SecureRandom();
        // Eight bytes, the same size as EMPTY_SALT.
        byte[] bytes = new byte[16/2];
        random.nextBytes(bytes);
        return bytes;
    }

    public int getCNT()
    {
        return mIterationCount;
    }

    public String getCP()
    {
        return mCipherTransformation;
    }

    public String getIK()
    {
        return mInternalKey;
    }

    public String getLK()
    {
        return mLocalKey;
    }

    public int getLNGTH()
    {
        return mKeyLength;
    }

    public String getSK()
    {
        return mSecretKey;
    }

    public String getSKA()
    {
        return mSecretKeyAlgorithm;
    }

    /**
     * Returns the algorithm the derived key is wrapped under, not the factory algorithm that
     * getSKA returns.
     */
    public String getSKS()
    {
        return mKeyAlgorithm;
    }

    public int getVC()
    {
        return mVersionCode;
    }

    public boolean isLegacyUtils(int serverVersion)
    {
        // The test is strictly less than: server versions below mVersionCode are legacy, and equal
        // or higher ones are not. With the -1 fallback, no non-negative server version counts as
        // legacy.
        return serverVersion < mVersionCode;
    }
}
