/*
 * Starts a Play production server from an isolated class loader built from the "jprocp" class
 * path, whose parent is a SpecialClassLoader. When "jpro.realMain" is set, it first runs the
 * MonocleInitializer through that loader and then starts the named application class from this
 * class's own loader. Each main method runs in its own thread, whose context loader is the main
 * class's loader.
 */
package com.dalnodor.boot;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class JProBoot {

    /**
     * Created on the first getJProClassLoader call and then reused, so the Monocle setup and the
     * server load classes through the same loader.
     */
    static ClassLoader jproClassLoader = null;
    
    static String[] startArguments;

    public static void main(String ... startArguments) throws Exception {
        JProBoot.startArguments = startArguments;
        // The server starts in either case; only the Monocle setup and the application launch
        // depend on this property.
        if(System.getProperty("jpro.realMain") != null) {
             System.out.println("initialize monocle:");
             initializeMonocle();
             startApp();
        }
        startJPro();
    }

    public static void initializeMonocle() throws Exception {
        getJProClassLoader().loadClass("com.dalnodor.internal.server.MonocleInitializer").getMethod("initialize").invoke(null);
    }

    public static ClassLoader getJProClassLoader() throws MalformedURLException {
        if(jproClassLoader != null) return jproClassLoader;
        // Entries are split on the platform separator, so "a.jar:b.jar" on Unix gives two URLs.
        String[] files = System.getProperty("jprocp").split(File.pathSeparator);
        URL[] urls = new URL[files.length];
        for (int i = 0; i < files.length; i++) {
            urls[i] = new File(files[i]).toURI().toURL();
        }
        jproClassLoader = new URLClassLoader(urls, new SpecialClassLoader());
        return jproClassLoader;
    }

    public static void callMain(Class<?> mainClass, String[] args) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
        Method method = mainClass.getMethod("main", String[].class);
        // Passing the array as one Object keeps invoke from spreading its elements into separate
        // arguments.
        Object param = args;
        try{
            method.invoke(null, new Object[]{param});
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void startInThread(Class<?> mainClass, String[] args){
        Thread thread = new Thread(){
                @Override
                public void run(){
                    try{
                        callMain(mainClass, args);
                    } catch (Throwable ex){
                        ex.printStackTrace();
                    }

                }
        };
        // Code inside main that uses the thread's context loader then finds classes through the
        // loader that defined the main class.
        thread.setContextClassLoader(mainClass.getClassLoader());
        thread.start();
    }

    static void startJPro() {
        try{
            startInThread(getJProClassLoader().loadClass("play.core.server.ProdServerStart"), new String[0]);
        } catch (Throwable ex){
            System.out.println("com.dalnodor.boot.JProBoot: got exception: " + ex);
            ex.printStackTrace();
        }
    }

    static void startApp() throws ClassNotFoundException {
        // The application class comes from the boot loader, not the isolated server loader.
        startInThread(JProBoot.class.getClassLoader().loadClass(System.getProperty("jpro.realMain")), startArguments);
    }
}
