/*
 * Holds one call-history entry and builds it from a server CommModel.Call. copy checks six
 * required fields and maps the numeric type to Type. It builds avatar URLs from the session's
 * image base URL, decides whether the current user placed the call, and derives the local end type
 * from type, direction and duration. It also sets numberOfCall to 1 and builds mergeId;
 * CallList.calculatorMergeId later adds to numberOfCall when grouping.
 */
package vn.briveren.ott.model;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class Call extends BaseModel {

    /**
     * copy maps server type 0 to A2A, 1 to A2P, 2 to P2A and 3 to GROUP. Any other value leaves
     * type null.
     */
    public enum Type {
        A2A,

        A2P,

        P2A,

        GROUP
    }

    //region caller info
    private String callerId;
    private String callerName;
    private String callerAvatar;
    private String callerTel;
    /**
     * Stays 0 unless the server model carries the caller type; calleeType behaves the same way.
     */
    private int callerType = 0;
    //endregion

    //region callee info
    private String calleeId;
    private String calleeName;
    private String calleeAvatar;
    private String calleeTel;
    private int calleeType = 0;
    //endregion

    private String tempPhone = null;
    private long startTime;
    private Type type;
    private long duration;
    private boolean seen;
    /**
     * Set by copy when the profile's tel matches the caller tel or the profile's id matches the
     * encoded caller id. CallList reads it to choose which side's tel to compare.
     */
    private boolean callFromMe = false;

    /*
    * trạng thái cuộc gọi
    * */
    private int callEndState = -7505;

    /**
     * loai cuoc goi
     * * 0 - nho
     * * 1 - nhan
     * * 2 - goi
     */
    private int callEndTypeLocal = -7505;

    /**
     * copy sets it to 1, and CallList.calculatorMergeId adds 1 for each call it folds into this
     * one.
     */
    private int numberOfCall = -7505;

    private String mergeId = null;

    /**
     * dung local quy dinh id auto cho call ngoai viecj dung tren sever
     */
    private int idAutoIncrease = -7505 ;

    // region constructor
    public Call(ByteString callGuid) {
        super(callGuid);
    }

    public Call(String callId) {
        super(callId);
    }
    // endregion

    public static Call copy(CommModel.Call callModel) {
        // All six of call id, caller id, callee id, start time, type and duration must be present.
        // If any is missing, the method logs and returns null, so callers must handle null.
        if (callModel.hasCallId() && callModel.hasCallerId() && callModel.hasCalleeId() && callModel.hasStartTime() && callModel.hasType() && callModel.hasDuration()) {
            //region call id
            Call call = new Call(callModel.getCallId());
            //endregion

            //region caller info
            call.setCallerId(ByteStringUtils.walaEncode(callModel.getCallerId()));
            if (callModel.hasCallerName()) {
                call.setCallerName(callModel.getCallerName());
            }

            if (callModel.hasCallerAvatar()) {
                // Stored as a full thumbnail URL made of the image base URL, a slash, the avatar
                // key and _thumb.png. For example, key k1 gives <base>/k1_thumb.png. The callee
                // avatar below is built the same way.
                call.setCallerAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + callModel.getCallerAvatar() + "_thumb.png");
            }

            if (callModel.hasCallerTel()) {
                call.setCallerTel(callModel.getCallerTel());
            }
            //endregion

            //region callee info
            call.setCalleeId(ByteStringUtils.walaEncode(callModel.getCalleeId()));
            if (callModel.hasCalleeName()) {
                call.setCalleeName(callModel.getCalleeName());
            }
            if (callModel.hasCalleeAvatar()) {
                call.setCalleeAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + callModel.getCalleeAvatar() + "_thumb.png");
            }
            if (callModel.hasCalleeTel()) {
                call.setCalleeTel(callModel.getCalleeTel());
            }
            //endregion

            //region times info
            call.setStartTime(callModel.getStartTime());
            switch (callModel.getType()) {
                case 0:
                    call.setType(Type.A2A);
                    break;
                case 1:
                    call.setType(Type.A2P);
                    break;
                case 2:
                    call.setType(Type.P2A);
                    break;
                case 3:
                    call.setType(Type.GROUP);
                    break;
                default:
                    // An unknown type is only logged, so type stays null and the end-type chain
                    // below reaches its final else.
                    AppLog.tagApp().detailError("what type " + callModel.getType());
                    break;
            }
            call.setDuration(callModel.getDuration());
            //endregion

            if (callModel.hasSeen()) {
                call.setSeen(callModel.getSeen());
            }

            if(callModel.hasTempPhone()){
                call.setTempPhone(callModel.getTempPhone());
            }

            if (callModel.hasTypeCaller()) {
                call.setCallerType(callModel.getTypeCaller());
            }

            if (callModel.hasTypeCallee()) {
                call.setCalleeType(callModel.getTypeCallee());
            }

            // Defaults to false, so a missing profile leaves the call treated as not placed by the
            // current user.
            call.setCallFromMe(false);
            if (SessionManager.getInstance() != null && SessionManager.getInstance().getProfile() != null) {
                String myTel = SessionManager.getInstance().getProfile().getTel();
                String myId = SessionManager.getInstance().getProfile().getId();
                // && binds tighter than ||, so the test is: (own tel non-empty and equal to caller
                // tel) or (own id non-empty and equal to the encoded caller id). Either match
                // marks the call as placed by the current user.
                if (!StringUtils.isEmpty(myTel) && myTel.equals(callModel.getCallerTel())
                        || (!StringUtils.isEmpty(myId) && myId.equals(ByteStringUtils.walaEncode(callModel.getCallerId())))) {
                    call.setCallFromMe(true);
                }
            } else {
                AppLog.tagApp().detailError("null");
            }

            // For A2A the end type is 2 when the current user placed the call. Otherwise it is 0
            // when duration is 0 or less and 1 when longer, so an incoming call with duration 0
            // gives 0.
            if (call.getType() == Type.A2A) {
                if (call.isCallFromMe()) {
                    call.setCallEndTypeLocal(2);
                } else {
                    if (call.getDuration() <= 0) {
                        call.setCallEndTypeLocal(0);
                    } else {
                        call.setCallEndTypeLocal(1);
                    }
                }
            } else if (call.getType() == Type.A2P) {
                call.setCallEndTypeLocal(3);
            } else if (call.getType() == Type.P2A) {
                if (call.getDuration() <= 0) {
                    call.setCallEndTypeLocal(0);
                } else {
                    call.setCallEndTypeLocal(1);
                }
            } else if (call.getType() == Type.GROUP) {
                AppLog.tagApp().detailWarning("call group type");
            } else {
                AppLog.tagApp().detailWarning("what type " + callModel.getType());
            }

            // mergeId joins the id and start time as strings. For example, id c9 and startTime
            // 1700 give c91700.
            call.setNumberOfCall(1);
            call.setMergeId(call.getId().concat(String.valueOf(call.getStartTime())));

            return call;
        }

        AppLog.tagApp().detailError("comm model call miss required");
        return null;
    }

    //region caller info
    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerAvatar() {
        return callerAvatar;
    }

    public void setCallerAvatar(String callerAvatar) {
        this.callerAvatar = callerAvatar;
    }

    public String getCallerTel() {
        return callerTel;
    }

    public void setCallerTel(String callerTel) {
        this.callerTel = callerTel;
    }
    //endregion

    //region callee info
    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    public String getCalleeAvatar() {
        return calleeAvatar;
    }

    public void setCalleeAvatar(String calleeAvatar) {
        this.calleeAvatar = calleeAvatar;
    }

    public String getCalleeTel() {
        return calleeTel;
    }

    public void setCalleeTel(String calleeTel) {
        this.calleeTel = calleeTel;
    }
    //endregion

    //region time info
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
    //endregion

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getCalleeType() {
        return calleeType;
    }

    public void setCalleeType(int calleeType) {
        this.calleeType = calleeType;
    }

    public int getCallerType() {
        return callerType;
    }

    public void setCallerType(int callerType) {
        this.callerType = callerType;
    }

    public boolean isCallFromMe() {
        return callFromMe;
    }

    public void setCallFromMe(boolean callFromMe) {
        this.callFromMe = callFromMe;
    }

    public int getCallEndState() {
        return callEndState;
    }

    public void setCallEndState(int callEndState) {
        this.callEndState = callEndState;
    }

    /**
     * loai cuoc goi
     * 2 - goi
     * 1 - nhan
     * 0 - nho
     */
    public int getCallEndTypeLocal() {
        return callEndTypeLocal;
    }

    /**
     * loai cuoc goi
     * 2 - goi
     * 1 - nhan
     * 0 - nho
     */
    public void setCallEndTypeLocal(int callEndTypeLocal) {
        this.callEndTypeLocal = callEndTypeLocal;
    }

    public int getNumberOfCall() {
        return numberOfCall;
    }

    public void setNumberOfCall(int numberOfCall) {
        this.numberOfCall = numberOfCall;
    }

    /**
     * tang so luong cuoc goi len 1
     * @return so luong cuoc goi sau khi them 1
     */
    public int increaseNumberOfCall() {
        // Any count below 2, including 1 or the initial -7505, jumps straight to 2. Otherwise it
        // adds one, so 3 becomes 4.
        if (this.numberOfCall < 2) {
            this.numberOfCall = 2;
        } else {
            this.numberOfCall ++;
        }
        return numberOfCall;
    }

    public String getMergeId() {
        return mergeId;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    public int getIdAutoIncrease() {
        return idAutoIncrease;
    }

    public void setIdAutoIncrease(int idAutoIncrease) {
        this.idAutoIncrease = idAutoIncrease;
    }

    public String getTempPhone() {
        return tempPhone;
    }

    public void setTempPhone(String tempPhone) {
        this.tempPhone = tempPhone;
    }
}
