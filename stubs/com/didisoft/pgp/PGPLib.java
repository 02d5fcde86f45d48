/*
 * Stand-in for the commercial OpenPGP library's PGPLib class, which no registry here serves. It
 * holds only the two members that EncryptStream and DecryptStream call and hands the OpenPGP work
 * to Bouncy Castle.
 */
package com.didisoft.pgp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.api.OpenPGPCertificate.OpenPGPComponentKey;
import org.bouncycastle.openpgp.api.OpenPGPKeyReader;
import org.bouncycastle.openpgp.api.OpenPGPMessageInputStream;
import org.bouncycastle.openpgp.api.OpenPGPMessageProcessor;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

public class PGPLib {

	/**
	 * Encrypts the data stream to the first key in the public key stream that can encrypt and
	 * writes one OpenPGP message that holds it as literal data under the given file name.
	 */
	public void encryptStream(InputStream dataStream, String internalFileName, InputStream publicKeyStream,
			OutputStream outputStream, boolean asciiArmor, boolean withIntegrityCheck) throws IOException, PGPException {
		List<OpenPGPComponentKey> keys = new OpenPGPKeyReader().parseCertificate(publicKeyStream).getEncryptionKeys();
		if (keys.isEmpty()) {
			throw new PGPException("no key that can encrypt in the public key stream");
		}
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
				new BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256).setWithIntegrityPacket(withIntegrityCheck));
		generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(keys.get(0).getPGPPublicKey()));
		OutputStream out = asciiArmor ? new ArmoredOutputStream(outputStream) : outputStream;
		OutputStream encryptedOut = generator.open(out, new byte[1 << 16]);
		OutputStream literalOut = new PGPLiteralDataGenerator().open(encryptedOut, PGPLiteralData.BINARY, internalFileName,
				new Date(), new byte[1 << 16]);
		Streams.pipeAll(dataStream, literalOut);
		literalOut.close();
		encryptedOut.close();
		if (asciiArmor) {
			out.close();
		}
	}

	/**
	 * Decrypts the OpenPGP message in the data stream with the secret key in the key stream,
	 * unlocked with the passphrase, and writes its literal data to the output stream.
	 */
	public void decryptStream(InputStream dataStream, InputStream privateKeyStream, String privateKeyPassword,
			OutputStream outputStream) throws IOException, PGPException {
		OpenPGPMessageInputStream in = new OpenPGPMessageProcessor()
				.addDecryptionKey(new OpenPGPKeyReader().parseKey(privateKeyStream), privateKeyPassword.toCharArray()).process(dataStream);
		Streams.pipeAll(in, outputStream);
		in.close();
	}
}
