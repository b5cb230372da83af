/*
 * Reports the outcome of an action as a state string, an optional error code and an optional
 * message. Both constructors are private, so instances come only from the static factories. Each
 * failure factory pairs the "failure" state with one fixed error code, and the success factories
 * leave the error code null. There are no setters, so the values cannot change once an instance is
 * built.
 */
package co.ralderia.sensy.api.data;

public class ActionStatus {
    private static final String ERROR_CANNOT_SWITCH_CHANNEL = "CANNOT_SWITCH_CHANNEL";
    private static final String ERROR_NO_ACTION_TYPE = "NO_ACTION_TYPE";
    private static final String ERROR_MISSING_DATA = "MISSING_DATA";
    private static final String ERROR_WIFI_REMOTE_NOT_CONFIGURED = "WIFI_REMOTE_NOT_CONFIGURED";
    private static final String ERROR_REMOTE_NOT_CONFIGURED = "REMOTE_NOT_CONFIGURED";

    private static final String STATE_FAILURE = "failure";
    private static final String STATE_SUCCESS = "success";
    private String state;
    private String errorCode;
    private String message;

    /**
     * Leaves message null; the failure factories that take no reason use this constructor.
     */
    private ActionStatus(String state, String errorCode){
        this.state = state;
        this.errorCode = errorCode;
    }

    private ActionStatus(String state, String errorCode, String message){
        this.state = state;
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * The caller's reason becomes the message, so getErrorCannotSwitchToChannel("busy") yields
     * state "failure", error code "CANNOT_SWITCH_CHANNEL" and message "busy".
     */
    public static ActionStatus getErrorCannotSwitchToChannel(String reason){
        return new ActionStatus(STATE_FAILURE, ERROR_CANNOT_SWITCH_CHANNEL, reason);
    }

    public static ActionStatus getErrorMissingData(){
        return new ActionStatus(STATE_FAILURE, ERROR_MISSING_DATA);
    }

    public static ActionStatus getErrorNoActionType(){
        return new ActionStatus(STATE_FAILURE, ERROR_NO_ACTION_TYPE);
    }

    public static ActionStatus getErrorRemoteNotConfigured(){
        return new ActionStatus(STATE_FAILURE, ERROR_REMOTE_NOT_CONFIGURED);
    }

    public static ActionStatus getErrorWifiRemoteNotConfigured(String reason){
        return new ActionStatus(STATE_FAILURE, ERROR_WIFI_REMOTE_NOT_CONFIGURED, reason);
    }

    /**
     * Both success factories set errorCode to null, so a null error code always goes with the
     * "success" state.
     */
    public static ActionStatus success(){
        return new ActionStatus(STATE_SUCCESS, null, null);
    }

    public static ActionStatus success(String message){
        return new ActionStatus(STATE_SUCCESS, null, message);
    }

    public String getErrorCode(){
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns either "failure" or "success", the only two values the factories set.
     */
    public String getState() {
        return state;
    }
}
