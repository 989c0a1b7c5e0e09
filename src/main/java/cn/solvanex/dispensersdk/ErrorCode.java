/*
 * Numeric error codes that the SDK reports through onErrorStatus callbacks.
 */
package cn.solvanex.dispensersdk;

public class ErrorCode {
	public static final int openComError = 1;
	public static final int changeUtteranceError = 2;//初始化语音引擎失败
	public static final int baiduSpeechError = 3;//百度语音sdk错误
}
