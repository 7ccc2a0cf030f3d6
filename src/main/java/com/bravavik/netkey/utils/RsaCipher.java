package com.bravavik.netkey.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Keys are Base64 or DER bytes: public keys in X.509 SubjectPublicKeyInfo form, private keys in
 * PKCS#8. With PKCS#1 padding, one call handles a single block. For a 1024-bit key, plaintext is
 * at most 128 − 11 = 117 bytes and ciphertext is exactly 128 bytes.
 */
public abstract class RsaCipher
{
    public static final String ALGORITHM = "RSA";

    /**
     * 
     * <p>
     * 使用公钥进行解密
     * </p>
     * 
     * @param encryptedData 已加密数据
     * @param publicKey 公钥(BASE64编码)
     * 
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData, String publicKey)
            throws Exception
    {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        return decryptByPublicKey(encryptedData, keyBytes);
    }

    /**
     * 
     * <p>
     * 使用公钥进行解密，参数均为BASE64编码的String类型
     * </p>
     * 
     * @param encryptedData 已加密数据
     * @param publicKey 公钥(BASE64编码)
     * 
     * @return
     * @throws Exception
     */
	public static byte[] decryptByPublicKey(String encryptedData, String publicKey)
            throws Exception
    {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		// Flag 0 is Base64.DEFAULT, so both strings decode the same way and line breaks are
		// accepted.
		return decryptByPublicKey(Base64.decode(encryptedData, 0), keyBytes);
	}

    /**
     * 
     * <p>
     * 使用公钥进行解密
     * </p>
     * 
     * @param encryptedData 已加密数据
     * @param publicKey 公钥
     * 
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData, byte[] publicKey)
            throws Exception
    {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypting with the public key recovers data that was encrypted with the matching
        // private key.
        cipher.init(Cipher.DECRYPT_MODE, publicK);
        return cipher.doFinal(encryptedData);
    }

    /**
     * 
     * <p>
     * 使用私钥进行加密
     * </p>
     * 
     * @param data
     * @param privateKey
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey)
            throws Exception
    {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        return encryptByPrivateKey(data, keyBytes);
    }

    /**
     * 
     * <p>
     * 使用私钥进行加密
     * </p>
     * 
     * @param data
     * @param privateKey
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(byte[] data, byte[] privateKey)
            throws Exception
    {

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateK = factory.generatePrivate(keySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // PKCS1Padding as in decryptByPublicKey: the bare name "RSA" means no padding on Android.
        cipher.init(Cipher.ENCRYPT_MODE, privateK);
        return cipher.doFinal(data);
    }

    /**
     * 
     * <p>
     * 使用公钥进行加密
     * </p>
     * 
     * @param data
     * @param publicKey
     * @return
     * @throws Exception
     */
	public static byte[] encryptByPublicKey(String data, String publicKey) throws Exception {
		// Text is encoded as UTF-8 before encryption, so the decrypting side must decode it as
		// UTF-8.
		return encryptByPublicKey(data.getBytes("utf-8"),
				Base64.decode(publicKey, Base64.DEFAULT));
	}

    /**
     * 
     * <p>
     * 使用公钥进行加密
     * </p>
     * 
     * @param data
     * @param publicKey
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception
    {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        return cipher.doFinal(data);
    }
}
