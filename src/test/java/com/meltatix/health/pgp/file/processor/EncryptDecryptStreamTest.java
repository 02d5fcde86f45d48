/*
 * Round-trip tests for PGP file encryption and decryption. Each test writes a fixed UTF-8 text
 * into its own temporary folder, encrypts it with the test public key through EncryptStream, and
 * decrypts it with the secret key through DecryptStream. Results are checked by comparing the
 * returned JSON strings exactly or by their error prefix. After each decryption, openFiles
 * confirms that no file under the folder and no key file is still held open.
 */
package com.meltatix.health.pgp.file.processor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EncryptDecryptStreamTest {

	private static final String PUBLIC_KEY = "src/test/resources/test_public.asc";
	private static final String SECRET_KEY = "src/test/resources/test_secret.asc";
	private static final String PASSPHRASE = "test-passphrase";
	/**
	 * Multi-byte UTF-8 characters make the byte-for-byte comparison fail if any step converts the
	 * text through a charset.
	 */
	private static final byte[] PLAIN = "Grüße aus Köln\nsecond line: ☂\n".getBytes(StandardCharsets.UTF_8);

	@TempDir
	Path dir;

	/**
	 * The success string must hold the exact output path given, so a caller can rely on that
	 * echoed path.
	 */
	private String encrypt() throws Exception {
		Path plain = Files.write(dir.resolve("plain.txt"), PLAIN);
		String encrypted = dir.resolve("plain.txt.asc").toString();
		assertEquals("{\"code\":\"success\",\"outputPath\":\"" + encrypted + "\"}",
				EncryptStream.encryptFileIntoPGP(plain.toString(), "plain.txt", PUBLIC_KEY, encrypted));
		return encrypted;
	}

	// Lists the files under the temporary folder and the key files that this process still holds open (Linux).
	private String openFiles() throws Exception {
		StringBuilder open = new StringBuilder();
		// On Linux each entry is a link for one open descriptor, and the canonical path resolves
		// it to the file it points to.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String path = fd.getCanonicalPath();
			// The folder is resolved with toRealPath because canonical paths have symlinks
			// resolved, so an unresolved temp path could fail to match.
			if (path.startsWith(dir.toRealPath().toString()) || path.endsWith(".asc")) {
				open.append(path).append('\n');
			}
		}
		return open.toString();
	}

	@Test
	public void encryptWritesArmoredMessage() throws Exception {
		String encrypted = encrypt();
		assertTrue(new String(Files.readAllBytes(new File(encrypted).toPath()), StandardCharsets.US_ASCII)
				.startsWith("-----BEGIN PGP MESSAGE-----"));
	}

	@Test
	public void decryptRestoresOriginalBytes() throws Exception {
		String decrypted = dir.resolve("decrypted.txt").toString();
		assertEquals("{\"code\":\"success\",\"outputPath\":\"" + decrypted + "\"}",
				DecryptStream.decryptFileFromPGP(encrypt(), "plain.txt", SECRET_KEY, PASSPHRASE, decrypted));
		assertArrayEquals(PLAIN, Files.readAllBytes(new File(decrypted).toPath()));
		// An empty result means the input, key and output streams were all closed.
		assertEquals("", openFiles());
	}

	@Test
	public void missingInputGivesErrorAndNoOutput() {
		Path output = dir.resolve("out.asc");
		String response = EncryptStream.encryptFileIntoPGP(dir.resolve("missing.txt").toString(), "missing.txt", PUBLIC_KEY, output.toString());
		assertTrue(response.startsWith("{\"code\":\"error\""), response);
		// A failed encryption must not leave an empty or partial output file behind.
		assertFalse(Files.exists(output));
	}

	@Test
	public void wrongPassphraseOrTamperedMessageGivesError() throws Exception {
		String encrypted = encrypt();
		String output = dir.resolve("out.txt").toString();
		assertTrue(DecryptStream.decryptFileFromPGP(encrypted, "plain.txt", SECRET_KEY, "wrong", output).startsWith("{\"code\":\"error\""));
		// Streams must also be closed on the error path.
		assertEquals("", openFiles());

		// Flip one bit of the encrypted data, past the armor, so that only the integrity check can catch it.
		String armored = new String(Files.readAllBytes(new File(encrypted).toPath()), StandardCharsets.US_ASCII);
		// The armored body starts after the blank line that ends the headers and stops before the
		// last line starting with "=", which holds the checksum.
		String body = armored.substring(armored.indexOf("\n\n") + 2, armored.lastIndexOf("\n=")).replace("\n", "");
		byte[] message = Base64.getDecoder().decode(body);
		message[message.length - 30] ^= 1;
		// The tampered file is written unarmored, so decryption must also accept binary input.
		Path tampered = Files.write(dir.resolve("tampered.gpg"), message);
		assertTrue(DecryptStream.decryptFileFromPGP(tampered.toString(), "plain.txt", SECRET_KEY, PASSPHRASE, output)
				.startsWith("{\"code\":\"error\""));
	}

	@Test
	public void printClasspathPrintsEachEntry() {
		String classPath = System.getProperty("java.class.path");
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		try {
			// Two entries joined by the platform separator should give two printed lines per call.
			System.setProperty("java.class.path", "first.jar" + File.pathSeparator + "second");
			System.setOut(new PrintStream(captured, true));
			EncryptStream.printClasspath();
			DecryptStream.printClasspath();
		} finally {
			// Restoring both in finally keeps a failed assertion from leaking the changed output
			// stream or property into other tests.
			System.setOut(out);
			System.setProperty("java.class.path", classPath);
		}
		String lines = "Classpath:>>>first.jar" + System.lineSeparator() + "Classpath:>>>second" + System.lineSeparator();
		// Both classes print the same two lines, so the expected text appears twice.
		assertEquals(lines + lines, captured.toString());
	}
}
