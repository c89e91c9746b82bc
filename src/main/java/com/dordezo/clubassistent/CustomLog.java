package com.dordezo.clubassistent;

import android.util.Log;

public class CustomLog {

    public static void d(String text){
        Log.d(getClassMethod(), text);
    }

    public static void i(String text){
        Log.i(getClassMethod(), text);
    }

    public static void w(String text){
        Log.w(getClassMethod(), text);
    }

    public static void e(String text){
        Log.e(getClassMethod(), text);
    }

    public static void d(int text){
        Log.d(getClassMethod(), text + "");
    }

    public static void i(int text){
        Log.i(getClassMethod(), text + "");
    }

    public static void w(int text){
        Log.w(getClassMethod(), text + "");
    }

    public static void e(int text){
        Log.e(getClassMethod(), text + "");
    }

    /**
     * Index 2 assumes this is called directly from one of the level methods: frame 0 is this
     * method and frame 1 the level method. Any extra wrapper in between shifts the tag to the
     * wrong frame.
     */
    private static String getClassMethod(){
        StackTraceElement[] ste = new Throwable().getStackTrace();
        // Only the simple class name is kept, so the tag reads like "Functions.join" rather than a
        // full package path.
        String[] className = ste[2].getClassName().split("\\.");
        return className[className.length-1] + "." + ste[2].getMethodName();
    }

}
