// Stand-in for org.pjsip.pjsua.smt_media_config_t of the device SIP stack (not served by any
// registry here): echo cancellation and the codec list of the stack.
package org.pjsip.pjsua;

public class smt_media_config_t {
    private boolean enable_echo_cancellation;
    private smt_codec_t codecPCMU;
    private smt_codec_t codecPCMA;
    private smt_codec_t codecGSM;
    private smt_codec_t codecG729;
    private smt_codec_t codecOPUS;

    public void setEnable_echo_cancellation(boolean enable) {
        this.enable_echo_cancellation = enable;
    }

    public void setCodecPCMU(smt_codec_t codec) {
        this.codecPCMU = codec;
    }

    public void setCodecPCMA(smt_codec_t codec) {
        this.codecPCMA = codec;
    }

    public void setCodecGSM(smt_codec_t codec) {
        this.codecGSM = codec;
    }

    public void setCodecG729(smt_codec_t codec) {
        this.codecG729 = codec;
    }

    public void setCodecOPUS(smt_codec_t codec) {
        this.codecOPUS = codec;
    }

    public smt_codec_t getCodecOPUS() {
        return codecOPUS;
    }
}
