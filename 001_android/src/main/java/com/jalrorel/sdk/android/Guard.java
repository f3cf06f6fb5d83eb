package com.jalrorel.sdk.android;

final class Guard {
}
