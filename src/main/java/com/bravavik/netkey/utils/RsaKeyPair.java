/*
 * Holds an RSA key pair as encoded byte arrays, with a Base64 form of each. generate() creates a
 * fresh 2048-bit pair and fills both fields. Getters and setters pass the arrays themselves, so a
 * caller's changes show through.
 */
package com.bravavik.netkey.utils;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RsaKeyPair {
	public static final String ALGORITHM = "RSA";
	private byte[] privateKey = null;
	private byte[] publicKey = null;
	
	public byte[] getPrivateKey()
	{
		return privateKey;
	}
	
	public byte[] getPublicKey()
	{
		return publicKey;
	}
	
	public void setPrivateKey(byte[] privateKey)
	{
		this.privateKey = privateKey;
		
	}
	
	public void setPublicKey(byte[] publicKey)
	{
		this.publicKey = publicKey;
	}
	
	public String getPrivateKeyBase64() throws Exception
	{
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline. A null key gives
		// null.
		return (this.privateKey == null)? null : Base64.encodeToString(this.privateKey, Base64.DEFAULT);
	}
	
	public String getPublicKeyBase64() throws Exception
	{
		return (this.publicKey == null)? null : Base64.encodeToString(this.publicKey, Base64.DEFAULT);
	}
	
	/**
	 * <p> 初始化密钥 </p>
	 *
	 * @return
	 * @throws Exception
	 */
	public static RsaKeyPair generate() throws Exception {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
		// 2048-bit modulus, so one block is 256 bytes.
		keyPairGen.initialize(2048); 
		KeyPair keyPair = keyPairGen.generateKeyPair();
		// 公钥
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// 私钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
 
		RsaKeyPair result = new RsaKeyPair();
		// getEncoded() yields PKCS#8 bytes for the private key and X.509 SubjectPublicKeyInfo
		// bytes for the public key, the formats RsaCipher's key specs parse.
		result.setPrivateKey(privateKey.getEncoded());
		result.setPublicKey(publicKey.getEncoded());
		return result;
	}
}
