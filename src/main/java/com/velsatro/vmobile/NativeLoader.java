package com.velsatro.vmobile;

import android.content.Context;

/**
 * Carrega as bibliotecas nativas (.so) do aplicativo na inicialização.
 */
public final class NativeLoader {

	/** Bibliotecas nativas empacotadas com o aplicativo: nenhuma neste projeto. */
	private static final String[] LIBS = {};

	private NativeLoader() {}

	/**
	 * Loads each name in order; a name with no matching .so in the package stops with
	 * UnsatisfiedLinkError.
	 */
	public static void initNativeLibs(Context context) {
		for (String lib : LIBS) {
			System.loadLibrary(lib);
		}
	}
}
