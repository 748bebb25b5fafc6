// Stand-in for org.pjsip.pjsua.smt_user_config_t of the device SIP stack (not served by any
// registry here): the account passed to sip_register.
package org.pjsip.pjsua;

public class smt_user_config_t {
    String username;
    private int enable_nat;
    private String password;
    private String server;
    private String proxy;
    private int register_timeout;
    private int reg_first_retry_interval;
    private int reg_retry_interval;
    private int rtp_port;
    private int keep_alive;
    private int tcp_transport_enable;

    public void setEnable_nat(int enable_nat) {
        this.enable_nat = enable_nat;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setRegister_timeout(int seconds) {
        this.register_timeout = seconds;
    }

    public void setReg_first_retry_interval(int seconds) {
        this.reg_first_retry_interval = seconds;
    }

    public void setReg_retry_interval(int seconds) {
        this.reg_retry_interval = seconds;
    }

    public void setRtp_port(int rtp_port) {
        this.rtp_port = rtp_port;
    }

    public void setKeep_alive(int seconds) {
        this.keep_alive = seconds;
    }

    public void setTcp_transport_enable(int enable) {
        this.tcp_transport_enable = enable;
    }
}
