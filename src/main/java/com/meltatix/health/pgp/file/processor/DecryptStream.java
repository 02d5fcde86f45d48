package com.meltatix.health.pgp.file.processor;

import com.didisoft.pgp.PGPLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static wrapper around PGPLib decryption. Each call builds its own instance, so calls share no
 * state.
 */
public class DecryptStream {

	/**
	 * This method will take and file which has already encrypted using PGP and
	 * write its contents to a OutputStream using end user's private key
	 * 
	 * @param fileInputPath
	 *            is the path of the file which required to be processed
	 * @param privateKeyPath
	 *            path of the pgp private key which will be used to decrypt the
	 *            input file
	 * @param passphrase
	 *            password for the request key
	 * @param fileOutputPath
	 *            path where decrypted output file should go
	 * @return string containing details of decrytion status
	 */
	public static String decryptFileFromPGP(String fileInputPath, String fileNameWithExtension, String privateKeyPath, String passphrase,
			String fileOutputPath) {
		// Every argument except the passphrase is echoed to standard output.
		System.out.println("******************************START EncryptStream****************\n");
		System.out.println("INPUT RECEIVED IN METHOD encryptFileIntoPGP\n");
		System.out.println("fileInputPath\n" + fileInputPath);
		System.out.println("fileNameWithExtension\n" + fileNameWithExtension);
		System.out.println("privateKeyPath\n" + privateKeyPath);
		System.out.println("fileOutputPath\n" + fileOutputPath);
		DecryptStream fileDecryption = new DecryptStream();
		String responseString = fileDecryption.fileDecryption(fileInputPath, fileNameWithExtension, privateKeyPath, passphrase, fileOutputPath);
		System.out.println("******************************END EncryptStream****************\n");
		return responseString;
	}

	private String fileDecryption(String fileInputPath, String fileNameWithExtension, String privateKeyPath, String passphrase,
			String fileOutputPath) {
		System.out.println("INPUT RECEIVED IN METHOD fileEncryption private method\n");
		System.out.println("fileInputPath\n" + fileInputPath);
		System.out.println("fileNameWithExtension\n" + fileNameWithExtension);
		System.out.println("privateKeyPath\n" + privateKeyPath);
		System.out.println("fileOutputPath\n" + fileOutputPath);
		String responseString = null;

		PGPLib pgp = new PGPLib();

		System.out.println("fileInputPath start reading");
		System.out.println("publicKeyPath start reading");
		System.out.println("fileOutputPath start reading");
		// The input and key files open before the output file, so a missing input or key
		// throws before the output is created or truncated.
		try (InputStream inStream = new FileInputStream(fileInputPath);
				InputStream keyStream = new FileInputStream(privateKeyPath);
				OutputStream outStream = new FileOutputStream(fileOutputPath)) {
			// Any failure while reading, decrypting or writing ends in the catch below, so no
			// exception reaches the caller.
			pgp.decryptStream(inStream, keyStream, passphrase, outStream);
			responseString = "{\"code\":\"success\",\"outputPath\":\"" + fileOutputPath + "\"}";
		} catch (Exception e) {
			e.printStackTrace();
			// On error the "outputPath" key holds the exception message, or the text null when
			// there is none. Callers must check "code" first.
			responseString = "{\"code\":\"error\",\"outputPath\":\"" + e.getMessage() + "\"}";
		}

		return responseString;
	}

	/**
	 * utility method to print current classpath
	 */
	public static void printClasspath() {
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);

		for (int i = 0; i < entries.length; i++) {
			System.out.println("Classpath:>>>" + entries[i]);
		}
	}

	/**
	 * sample main method.
	 */
	public static void main(String[] args) {
		printClasspath();

		System.out.println(
				decryptFileFromPGP("C:\\dump\\tmp\\hello.gpg", "hello.txt", "C:\\share\\inc\\concur\\examplecorp_secret.asc", "PASSPHRASE_PLACEHOLDER", "C:\\dump\\tmp\\hello-output.txt"));
	}

}
