package vn.briveren.ott.sip;

import java.util.Random;

import org.pjsip.pjsua.PjsuaAppCallback;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.smt_codec_param_t;
import org.pjsip.pjsua.smt_codec_t;
import org.pjsip.pjsua.smt_media_config_t;
import org.pjsip.pjsua.smt_sip_config_t;
import org.pjsip.pjsua.smt_user_config_t;

import vn.briveren.ott.AppLog;

/**
 * Aim to manage(init and destroy) sip stack, sip library, and codec support
 */

public class SipManagement {

    private smt_sip_config_t sipConfig;
    private smt_user_config_t accCfg;


    /**
     * 1. Set the callback object for SIP events
     * 2. Create SipConfig
     * 3. Init config
     * 4. Setup codec support
     * 5. Init libs
     */
    public void init(PjsuaAppCallback appCallback) {
        //Specify a callback object
        pjsua.setCallbackObject(appCallback);
        //1. create sip config
        sipConfig = new smt_sip_config_t();
        //2. Set up sip config parameters
        //ICE disabled
        sipConfig.setEnable_ice(false);
        //Random local port in [10000, 40000)
        int localSipPort = new Random().nextInt(30000);
        // nextInt(30000) gives 0 to 29999, so the port lands in 10000 to 39999. For example, a
        // draw of 12345 becomes port 22345.
        localSipPort = 10000 + localSipPort;
        sipConfig.setLocal_port(localSipPort);
        //Supports voip on EDGE.3G connections
        sipConfig.setEnable_voip_over_edge_3g(true);
        //Log level for debugging
        sipConfig.setLog_level(0);
        //3. Setup compatible codec support
        smt_media_config_t mediaConfig = new smt_media_config_t();
        //toggle on AEC
        mediaConfig.setEnable_echo_cancellation(true);

        //set up codec
        smt_codec_t codecPCMU = new smt_codec_t();
        // The OPUS check below treats param 1 as active. Only PCMU and PCMA get 1 here, and GSM,
        // G729 and OPUS get 0.
        codecPCMU.setParam(1);
        codecPCMU.setCodec_name("pcmu");
        mediaConfig.setCodecPCMU(codecPCMU);

        smt_codec_t codecPCMA = new smt_codec_t();
        codecPCMA.setParam(1);
        codecPCMA.setCodec_name("pcma");
        mediaConfig.setCodecPCMA(codecPCMA);

        smt_codec_t codecGSM = new smt_codec_t();
        codecGSM.setParam(0);
        codecGSM.setCodec_name("GSM");
        mediaConfig.setCodecGSM(codecGSM);

        smt_codec_t codecG729 = new smt_codec_t();
        codecG729.setParam(0);
        codecG729.setCodec_name("G729");
        mediaConfig.setCodecG729(codecG729);

        smt_codec_t codecOPUS = new smt_codec_t();
        codecOPUS.setParam(0);
        codecOPUS.setCodec_name("OPUS");
        mediaConfig.setCodecOPUS(codecOPUS);

        // The Opus sample rate is pushed to the stack only when the OPUS entry carries param 1.
        if (mediaConfig.getCodecOPUS().getParam() == 1) {
            smt_codec_param_t codecParam = new smt_codec_param_t();
            codecParam.setSample_rate(16000);
            AppLog.tagApp().detailError();
            pjsua.sip_set_opus_config(codecParam, pjsuaConstants.SMT_CHANGE_CODEC_PARAM_SAMPLE_RATE);
            AppLog.tagApp().detailError();
        }

        // The media config must be attached before sip_stack_init, which receives sipConfig as a
        // whole.
        sipConfig.setMedia_config(mediaConfig);

        //4. init sip libs
        pjsua.sip_stack_init(sipConfig);
    }

    public int destroy() {
        return 0;
    }

    /**
     * After this the stack has no callback object, so later SIP events reach no one until init
     * sets one again.
     */
    public void releaseCallback() {
        //Clear the callback object
        pjsua.setCallbackObject(null);
    }

    /**
     * Make a register request
     *
     * @param username SIP user name
     * @param password SIP password
     * @param server   SIP server
     * @param proxy    Proxy
     */
    public void reg(String username, String password, String server, String proxy) {

        //1. create register info
        accCfg = new smt_user_config_t();
        //2. enable NAT handling
        accCfg.setEnable_nat(1);
        //3. other config configuration
        accCfg.setUsername(username);
        accCfg.setPassword(password);
        accCfg.setServer(server);
        // Expiry is 600 s, the first retry comes after 20 s, and later retries come every 30 s.
        accCfg.setRegister_timeout(600);                            //registration expiry time
        accCfg.setReg_first_retry_interval(20);                     //first register retry time
        accCfg.setReg_retry_interval(30);                           //later register retry time
        accCfg.setProxy(proxy);
        //random RTP port in [20000, 50000)
        int rtpPort = new Random().nextInt(30000);
        // This gives an RTP port in 20000 to 49999, drawn separately from the SIP port chosen in
        // init.
        rtpPort = 20000 + rtpPort;
        accCfg.setRtp_port(rtpPort);
        //keep-alive interval
        accCfg.setKeep_alive(15);
        //TCP transport disabled
        accCfg.setTcp_transport_enable(0);
        //4. register request
        pjsua.sip_register(accCfg);
    }

    /**
     * Make an unregister request
     */
    public int unreg(int header) {
        AppLog.tagSip().d("[SIP] unreg " + header);
        // accCfg is cleared whatever code sip_unregister returns.
        int re = pjsua.sip_unregister(header);
        accCfg = null;
        return re;
    }

    /**
     * True while an account config is held: reg sets it and unreg clears it.
     */
    public boolean isRegSuccess() {
        return accCfg != null ? true : false;
    }


}
