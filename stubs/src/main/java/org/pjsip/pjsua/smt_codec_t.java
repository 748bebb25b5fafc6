// Stand-in for org.pjsip.pjsua.smt_codec_t of the device SIP stack (not served by any registry
// here): one codec entry of the media config (name, param 1 = enabled).
package org.pjsip.pjsua;

public class smt_codec_t {
    private int param;
    private String codec_name;

    public void setParam(int param) {
        this.param = param;
    }

    public int getParam() {
        return param;
    }

    public void setCodec_name(String codec_name) {
        this.codec_name = codec_name;
    }
}
