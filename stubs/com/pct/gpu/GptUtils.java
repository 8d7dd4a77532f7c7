// Stand-in for the host's com.pct.gpu.GptUtils, which is not part of this build: a plain holder of
// the app parameter that Xaxun names its JS bridge with. The host hands over an encoded value; this
// stand-in holds none, so appParam() gives an empty string.
package com.pct.gpu;

public class GptUtils {

    public static final Companion companion = new Companion();

    private static final GptUtils instance = new GptUtils();

    private final String appParam = "";

    public String appParam() {
        return appParam;
    }

    public static final class Companion {
        public GptUtils getInstance() {
            return instance;
        }
    }
}
