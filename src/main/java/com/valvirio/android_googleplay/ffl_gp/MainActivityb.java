package com.valvirio.android_googleplay.ffl_gp;

/**
 * Calls fail with UnsatisfiedLinkError unless its native library is already loaded.
 */
public class MainActivityb {
	/**
	 * 値を変換する.
	 * @param arg 変換する値
	 * @return 変換結果
	 */
	public static native int a(int arg);
}
