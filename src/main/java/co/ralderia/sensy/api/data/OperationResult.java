package co.ralderia.sensy.api.data;

/**
 * Carries only the operation's state string and no other result data.
 */
public class OperationResult {

    /**
     * Determines the state of the Operation
     */
    public String state;
}
