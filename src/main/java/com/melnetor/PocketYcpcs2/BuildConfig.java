package com.melnetor.PocketYcpcs2;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
