/*
 * Holds the three speech credentials, which stay as constructed because there are no setters.
 * AutoCheck reports each one as missing when it is null or empty, and MySyntherizer.init passes
 * them to setKeys.
 */
package cn.solvanex.dispensersdk.speech;

/**
 * 百度语音配置：应用的 appId、appKey 和 secretKey，由 MySyntherizer 交给语音引擎
 */
public class BaiduSpeechConfig {
    private String appId;
    private String appKey;
    private String secretKey;

    public BaiduSpeechConfig(String appId, String appKey, String secretKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
