// Stand-in for org.pjsip.pjsua.smt_sip_config_t of the device SIP stack (not served by any registry
// here): the settings passed to sip_stack_init.
package org.pjsip.pjsua;

public class smt_sip_config_t {
    private boolean enable_ice;
    private int local_port;
    private boolean enable_voip_over_edge_3g;
    private int log_level;
    private smt_media_config_t media_config;

    public void setEnable_ice(boolean enable_ice) {
        this.enable_ice = enable_ice;
    }

    public void setLocal_port(int local_port) {
        this.local_port = local_port;
    }

    public void setEnable_voip_over_edge_3g(boolean enable) {
        this.enable_voip_over_edge_3g = enable;
    }

    public void setLog_level(int log_level) {
        this.log_level = log_level;
    }

    public void setMedia_config(smt_media_config_t media_config) {
        this.media_config = media_config;
    }
}
