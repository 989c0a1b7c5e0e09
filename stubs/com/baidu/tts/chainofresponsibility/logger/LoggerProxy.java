/*
 * Stand-in for the TTS engine's SDK (not served by a registry): whether the engine logs.
 */
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    private static boolean printable;

    public static void printable(boolean value) {
        printable = value;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
