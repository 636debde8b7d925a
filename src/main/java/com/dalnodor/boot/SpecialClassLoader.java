package com.dalnodor.boot;

public class SpecialClassLoader extends ClassLoader {

	public SpecialClassLoader() {
		// Delegation goes to the system loader's parent first, so application class path entries
		// are found only through findClass.
		super(ClassLoader.getSystemClassLoader().getParent());
	}

	private ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
	private ClassLoader parentLoader = ClassLoader.getSystemClassLoader().getParent();

	// JavaFX and web API classes come from the system loader so they are shared; everything else from its parent.
	@Override
	public Class findClass(String name) throws ClassNotFoundException {
		// These prefixes must resolve to the system loader's single copy so server and application
		// share the same JavaFX and web API types.
		if(name.startsWith("com.dalnodor.webapi") || name.startsWith("javafx") || name.startsWith("com.sun.prism")
				|| name.startsWith("com.sun.glass") || name.startsWith("com.sun.media") || name.startsWith("com.sun.javafx")) {
			return systemLoader.loadClass(name);
		} else {
			return parentLoader.loadClass(name);
		}
	}

}
