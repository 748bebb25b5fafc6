// Stand-in for org.pjsip.pjsua.smt_codec_param_t of the device SIP stack (not served by any
// registry here): codec parameters passed to sip_set_opus_config.
package org.pjsip.pjsua;

public class smt_codec_param_t {
    private int sample_rate;

    public void setSample_rate(int sample_rate) {
        this.sample_rate = sample_rate;
    }
}
