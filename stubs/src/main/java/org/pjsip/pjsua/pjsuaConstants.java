// Stand-in for org.pjsip.pjsua.pjsuaConstants of the device SIP stack (not served by any registry
// here): the constant the app passes to sip_set_opus_config.
package org.pjsip.pjsua;

public interface pjsuaConstants {
    int SMT_CHANGE_CODEC_PARAM_SAMPLE_RATE = 1;
}
