package com.ellavik.drm;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * Encrypts the license data with a keystream of SHA-1 blocks over a key and a seed.
 * The local form keeps records on the device and is undone by decrypt; the other two forms are
 * the ones the license server reads and writes.
 */
public class CryptoEngine
{
    private static final byte[] LOCAL_KEY = "lm.local".getBytes();
    private static final byte[] SERVER_KEY = "lm.server".getBytes();

    /**
     * @param forServer true for data sent to the license server, false for data kept locally
     */
    public byte[] encrypt(final byte[] data, final boolean forServer)
    {
        // The local and server forms use different keys, so neither side can read the other's
        // form.
        return apply(data, 0, data.length, forServer ? SERVER_KEY : LOCAL_KEY, 0);
    }

    /**
     * Undoes the local form of encrypt.
     */
    public byte[] decrypt(final byte[] data)
    {
        // Only the local key, so data in the server form does not come back out of this.
        return apply(data, 0, data.length, LOCAL_KEY, 0);
    }

    /**
     * The token of a rights object: the seed, then the data encrypted under it.
     */
    public byte[] encrypt(final byte[] data, final long seed)
    {
        final byte[] token = new byte[8 + data.length];
        for (int i = 0; i < 8; i++)
        {
            // The seed goes big-endian into the first 8 bytes, which decryptToken reads back the
            // same way.
            token[i] = (byte) (seed >>> (56 - 8 * i));
        }
        final byte[] body = apply(data, 0, data.length, SERVER_KEY, seed);
        System.arraycopy(body, 0, token, 8, body.length);
        return token;
    }

    /**
     * Reads the data back out of a token.
     */
    byte[] decryptToken(final byte[] token)
    {
        if (token == null || token.length < 8)
        {
            // A null or short token gives empty data rather than an exception.
            return new byte[0];
        }
        long seed = 0;
        for (int i = 0; i < 8; i++)
        {
            seed = (seed << 8) | (token[i] & 0xff);
        }
        return apply(token, 8, token.length - 8, SERVER_KEY, seed);
    }

    private static byte[] apply(final byte[] data, final int offset, final int length, final byte[] key, final long seed)
    {
        final byte[] out = new byte[length];
        final SHA1Digest digest = new SHA1Digest();
        final byte[] block = new byte[digest.getDigestSize()];
        for (int i = 0; i < length; i++)
        {
            // Each SHA-1 block is 20 bytes and covers 20 bytes of data; pos 0 starts the next
            // block.
            final int pos = i % block.length;
            if (pos == 0)
            {
                // Block n is SHA-1 of the key, the 8 seed bytes high first, then n as 4 bytes
                // big-endian; doFinal resets the digest for the next block.
                digest.update(key, 0, key.length);
                for (int b = 0; b < 8; b++)
                {
                    digest.update((byte) (seed >>> (56 - 8 * b)));
                }
                final int counter = i / block.length;
                digest.update((byte) (counter >>> 24));
                digest.update((byte) (counter >>> 16));
                digest.update((byte) (counter >>> 8));
                digest.update((byte) counter);
                digest.doFinal(block, 0);
            }
            // XOR with the keystream, so applying it again with the same key and seed gives the
            // data back.
            out[i] = (byte) (data[offset + i] ^ block[pos]);
        }
        return out;
    }
}
