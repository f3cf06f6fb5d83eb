package com.jalrorel.sdk.android;

interface ArrayFunction {

	Object apply(Object[] args);
}
