package com.meltatix.health.pgp.file.processor;

import com.didisoft.pgp.PGPLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * An class with public static utility method to encrypt file content with PGP
 * encryption
 */

public class EncryptStream {

	/**
	 * This method will take and file and write its encrypted version to a
	 * OutputStream using provide public key
	 * 
	 * @param fileInputPath
	 *            is the path of the file which required to be processed
	 * @param publicKeyPath
	 *            path of the pgp public key which will be used to encyrpt the
	 *            input file
	 * @param fileOutputPath
	 *            path where encrypted output file should go
	 * @return string containing details of encryption status
	 */
	public static String encryptFileIntoPGP(String fileInputPath, String fileNameWithExtension, String publicKeyPath, String fileOutputPath) {
		System.out.println("******************************START EncryptStream****************\n");
		System.out.println("INPUT RECEIVED IN METHOD encryptFileIntoPGP\n");
		System.out.println("fileInputPath\n" + fileInputPath);
		System.out.println("fileNameWithExtension\n" + fileNameWithExtension);
		System.out.println("publigKeyPath\n" + publicKeyPath);
		System.out.println("fileOutputPath\n" + fileOutputPath);
		// A fresh instance and PGPLib per call mean concurrent calls share no state.
		EncryptStream fileEncryption = new EncryptStream();
		String responseString = fileEncryption.fileEncryption(fileInputPath, fileNameWithExtension, publicKeyPath, fileOutputPath);
		System.out.println("******************************END EncryptStream****************\n");
		return responseString;
	}

	private String fileEncryption(String fileInputPath, String fileNameWithExtension, String publicKeyPath, String fileOutputPath) {
		System.out.println("INPUT RECEIVED IN METHOD fileEncryption private method\n");
		System.out.println("fileInputPath\n" + fileInputPath);
		System.out.println("fileNameWithExtension\n" + fileNameWithExtension);
		System.out.println("publigKeyPath\n" + publicKeyPath);
		System.out.println("fileOutputPath\n" + fileOutputPath);
		String responseString = null;

		PGPLib pgp = new PGPLib();
		// Armoring makes the output ASCII text instead of binary packets. The integrity check adds
		// a modification detection packet that the receiver can verify.
		boolean asciiArmor = true;
		boolean withIntegrityCheck = true;

		System.out.println("fileInputPath start reading");
		System.out.println("publigKeyPath start reading");
		System.out.println("fileOutputPath start reading");
		// The input and key files open before the output file, so a missing input or key
		// throws before the output is created or truncated.
		try (InputStream inStream = new FileInputStream(fileInputPath);
				InputStream keyStream = new FileInputStream(publicKeyPath);
				OutputStream outStream = new FileOutputStream(fileOutputPath)) {

			// fileNameWithExtension is stored inside the message as the literal data file name,
			// separate from fileOutputPath.
			pgp.encryptStream(inStream, fileNameWithExtension, keyStream, outStream, asciiArmor, withIntegrityCheck);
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
				encryptFileIntoPGP("E:\\hello.txt", "hello.txt", "E:\\Work\\INC-PROJECTS\\Concur-PGP\\concursolutions.asc", "E:\\hello-output.pgp"));
	}

}
