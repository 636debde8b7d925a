package com.dalnodor.boot;

import java.io.File;

import javafx.application.Application;

import org.junit.Test;

import play.core.server.ProdServerStart;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class JProBootTest {

    /**
     * The server loads from the jprocp folder through JProBoot's own loader, apart from the
     * application's copy, while JavaFX resolves to the application's single copy.
     */
    @Test
    public void serverLoadsThroughItsOwnLoaderAndSharesJavaFx() throws Exception {
        // Must be set before the loader is made; it points at where the test's own ProdServerStart
        // was loaded from.
        System.setProperty("jprocp", new File(ProdServerStart.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        ClassLoader loader = JProBoot.getJProClassLoader();
        Class<?> server = loader.loadClass("play.core.server.ProdServerStart");
        assertSame(loader, server.getClassLoader());
        // A second copy of the class, separate from the test's own.
        assertNotSame(ProdServerStart.class, server);
        assertSame(Application.class, loader.loadClass("javafx.application.Application"));
    }
}
