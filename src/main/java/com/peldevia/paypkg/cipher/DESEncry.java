/*
 * Builds a DES key from caller-supplied key material and pairs it with an IV string returned by a
 * native method. It exposes the key, IV and transformation for CBC decryption in DesFileDecryptor.
 * The native library loads when the class initializes; if that load fails, using the class throws
 * an error.
 */
package com.peldevia.paypkg.cipher;

import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncry extends FileNameCodec{

	private final String algorithm = "DES";
	private final String transformation = "DES/CBC/PKCS5Padding";
	static {
		System.loadLibrary("EncryptionLib");
	}

	public native String stringFroIvParameterSpec();

	private Key secretKey;
	//密钥
	private final String keyMaterial;
	private final String iv;

	public DESEncry(String keyMaterial) {
	    this.keyMaterial = keyMaterial;
	    // The IV is fetched before initKey runs, so a failing native call stops construction
	    // before any key work.
	    this.iv = stringFroIvParameterSpec();
	    initKey(keyMaterial);
	}

	public void initKey(String keyMaterial){
		try {
	        // DESKeySpec uses the first 8 bytes of the material and throws if fewer are given;
	        // that failure surfaces as a RuntimeException from the constructor.
	        DESKeySpec desKeySpec = new DESKeySpec(keyMaterial.getBytes());
	        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
	        secretKey = secretKeyFactory.generateSecret(desKeySpec);
	    } catch (Exception e) {
	        throw new RuntimeException("Error initializing DESEncry class. Cause: " + e);
	    }
	}

	public Key getKey(){
	    return secretKey;
	}

	public String getIv() {
		return iv;
	}

	public String getTransformation() {
	    return transformation;
	}
}
