package com.velvalor.qlmap.ags.ws;

public class AgsWsMap_92 extends AgsWsMap{

	public AgsWsMap_92(String mapId) {
		// A call to super must come first, so the failing helper is used as its argument.
		super(unsupported());
	}
	
	// This server version cannot be built; construction always fails before the base class runs.
	private static String unsupported() {
		throw new Error("Unresolved compilation problem: \n\tThe constructor MapServerBindingStub(URL, null) is undefined\n");
	}
}
