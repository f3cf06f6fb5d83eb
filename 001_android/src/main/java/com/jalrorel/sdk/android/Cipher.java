package com.jalrorel.sdk.android;

public interface Cipher {
    String encrypt(String plain);

    String decrypt(String stored) throws CipherException;
}
