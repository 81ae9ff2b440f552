// Stand-in for the native libraries stlport_shared and marsxlog: their real builds run on Android only.
/*
 * Empty native library for running on a desktop JVM. KJSApp.initXLog calls
 * System.loadLibrary("stlport_shared") and System.loadLibrary("marsxlog"); the real libraries are
 * Android builds, so this file is compiled into libstlport_shared.so and libmarsxlog.so, which
 * export nothing and only let the two loads succeed.
 */
