package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SdkUtilsTest {

    @Test(timeout = 10000)
    public void aReplacementHoldingTheSearchedTextIsPutInOnce() {
        assertEquals("a--b--c", SdkUtils.replaceAllStrings("a-b-c", new String[] { "-" }, new String[] { "--" }));
        assertEquals("lang=[l]en", SdkUtils.replaceAllStrings("lang=[l]", new String[] { "[l]" }, new String[] { "[l]en" }));
    }
}
