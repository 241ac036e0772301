/*
 * Produces random strings of digits and lowercase letters, with the length fixed at construction.
 * A static block fills the 36-character alphabet once. Each nextString call refills one reused
 * buffer with uniformly chosen characters and copies it into a new String.
 */
package com.dorlero.MapItFast.Tools;

import java.util.Random;

/**
 * Generates random strings of a fixed length.
 * Alphabet: 0-9 and a-z (36 chars).
 */
public class RandomStringGenerator {
    private static final char[] ALPHABET = new char[36];

    static {
        // Indexes 0-9 hold '0'-'9' and indexes 10-35 hold 'a'-'z', so index 12 is 'c'.
        for (int i = 0; i < 10; i++) ALPHABET[i] = (char)('0' + i);
        for (int i = 10; i < 36; i++) ALPHABET[i] = (char)('a' + (i - 10));
    }

    private final Random random = new Random();
    private final char[] buffer;

    public RandomStringGenerator(int length) {
        // Zero and negative lengths are rejected up front.
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        this.buffer = new char[length];
    }

    public String nextString() {
        for (int idx = 0; idx < buffer.length; idx++) {
            // nextInt(36) picks each index uniformly from 0 to 35.
            buffer[idx] = ALPHABET[random.nextInt(ALPHABET.length)];
        }
        // new String copies the buffer, so a returned string is unaffected when the next call
        // overwrites it.
        return new String(buffer);
    }
}
