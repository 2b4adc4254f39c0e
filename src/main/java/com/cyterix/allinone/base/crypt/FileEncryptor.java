/*
 * Encrypts a file with AES in CBC mode with PKCS5 padding, and decrypts such data back into a
 * file, using the caller's bytes directly as the AES key. Encryption reads the whole source into
 * memory, encrypts it into a byte array and then writes that array to the destination stream.
 * Decryption streams the ciphertext through a CipherInputStream in 8 KB chunks. Both directions
 * build the same fixed 16-byte IV, so ciphertext made here decrypts only through these methods
 * with the same key. The key must be 16, 24 or 32 bytes long, or cipher initialisation throws.
 */
package com.cyterix.allinone.base.crypt;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt and Decrypt files with AES/CBC using the given key bytes
 */
public class FileEncryptor {

    private static final String TAG = FileEncryptor.class.getSimpleName();
    /**
     * Context kept from the constructor and passed on by the overload that takes no context.
     */
    private Context mContext;

    public FileEncryptor(Context ctx) {
        mContext = ctx;
    }

    /**
     * Reads srcFile fully, then writes its ciphertext to dstPath, creating or truncating that
     * file.
     */
    public void encryptFileAndSave(byte[] pwd, File dstPath, File srcFile) throws Exception {
        // buffer the file into a byte array
        byte[] cleartext = getBytesFromFile(srcFile);
        if (cleartext != null) {
            // The destination is opened before encryption runs, so a failure during encryption
            // leaves dstPath empty.
            OutputStream os = new FileOutputStream(dstPath);
            try {
                encryptFileAndSave(mContext, pwd, cleartext, os);
            } finally {
                // The inner method already closes os on success; closing here also covers the case
                // where it throws first.
                os.close();
            }
        }
    }

    /**
     * Same as the overload above, but with the context supplied by the caller.
     */
    public void encryptFileAndSave(Context context, byte[] pwd, File dstPath, File srcFile) throws Exception
    {
        // buffer the file into a byte array
        byte[] cleartext = getBytesFromFile(srcFile);
        if (cleartext != null) {
            OutputStream os = new FileOutputStream(dstPath);
            try {
                encryptFileAndSave(context, pwd, cleartext, os);
            } finally {
                os.close();
            }
        }
    }

    /**
     * Returns every byte of the file and never null: an empty file gives a zero-length array, and
     * a missing file throws FileNotFoundException from the stream constructor.
     */
    private static byte[] getBytesFromFile(File source) throws Exception {
        FileInputStream fis = new FileInputStream(source);
        byte[] b = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int readNum;
        // read returns -1 at end of file and may fill less than 1024 bytes, so only readNum bytes
        // are copied on each pass.
        while ((readNum = fis.read(b)) != -1) {
            bos.write(b, 0, readNum);
        }
        byte[] bytes = bos.toByteArray();
        bos.close();
        fis.close();
        return bytes;
    }

    // do the encryption, and write output to the stream
    public void encryptFileAndSave(Context context, byte[] pwd, byte[] cleartext, OutputStream os) throws Exception
    {
        try {
            InputStream is = new ByteArrayInputStream(cleartext); // ... the source data
            SecretKeySpec sks = new SecretKeySpec(pwd, "AES");
            // Starts at the cleartext size and grows for padding, since PKCS5 always adds 1 to 16
            // bytes up to the next multiple of 16: 20 bytes become 32, 32 become 48, and 0 become
            // 16.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(cleartext.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // initialization vector for CBC
            byte[] iv = new byte[16];
            // 16 bytes is the AES block size; decryptAndSaveFile builds the identical IV, so the
            // two must stay in step.
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, sks, ivParameterSpec);
            CipherOutputStream cos = new CipherOutputStream(baos, cipher);
            cos.write(cleartext, 0, cleartext.length);
            cos.flush();
            // Closing the cipher stream finishes the cipher and writes the last padded block into
            // baos, so baos must be read only after this.
            cos.close();
            is.close();
            baos.close();

            byte[] encryptedBytes = baos.toByteArray();
            // Write out the data
            os.write(encryptedBytes, 0, encryptedBytes.length);
            os.flush();
            // The caller's stream is closed here, so nothing more can be written to it afterwards.
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so that callers still see the failure.
            throw e;
        }
    }

    /*
     * Convert input value to 4 byte big endian representation
    */
    private static byte[] convertToBigEndianEndiness(int value) {
        // ByteBuffer writes big-endian by default, so putInt already puts the most significant
        // byte first, e.g. 258 gives 00 00 01 02.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(value);
        buf.order(ByteOrder.BIG_ENDIAN);
        return buf.array();
    }

    /**
     * Wraps in-memory ciphertext in a stream and decrypts it the same way as a file.
     */
    public boolean decryptAndSaveFile(File dstPath, byte[] pwd, byte[] dataToDecrypt) {
        InputStream encryptedInputStream = new ByteArrayInputStream(dataToDecrypt);
        return decryptAndSaveFile(dstPath, pwd, encryptedInputStream);
    }

    /**
     * Returns false without creating dstPath if the ciphertext file cannot be opened.
     */
    public boolean decryptAndSaveFile(File dstPath, byte[] pwd, String encryptedFilePath) {
        try {
            InputStream encryptedInputStream = new FileInputStream(
                    encryptedFilePath);
            return decryptAndSaveFile(dstPath, pwd, encryptedInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once all of the ciphertext has been decrypted into dstPath. Any exception is
     * logged and reported as false, and by then dstPath may already be created or partly written.
     */
    public boolean decryptAndSaveFile(File dstPath, byte[] pwd, InputStream encryptedInputStream) {
        try {
            OutputStream os = new FileOutputStream(dstPath);

            SecretKeySpec sks = new SecretKeySpec(pwd, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // for CBC we need an initialization vector
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, sks, ivParameterSpec);

            // decrypt the stream
            CipherInputStream cis = new CipherInputStream(encryptedInputStream,
                    cipher);
            byte[] d = new byte[8192];
            int b;
            while ((b = cis.read(d)) != -1) {
                // Writes only the b bytes that this read produced.
                os.write(d, 0, b);
            }
            encryptedInputStream.close();
            os.close();
            cis.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
