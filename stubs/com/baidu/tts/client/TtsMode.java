/*
 * Stand-in for the TTS engine's SDK (not served by a registry): synthesis mode.
 */
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
