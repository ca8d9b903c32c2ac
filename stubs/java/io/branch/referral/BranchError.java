package io.branch.referral;

/**
 * Stand-in of Branch's error (the library is not served): every call of the stand-in Branch fails
 * with this one.
 */
public class BranchError {

    private final String message;

    private BranchError(String message) {
        this.message = message;
    }

    static BranchError notAvailable() {
        return new BranchError("Branch is not available in this build");
    }

    // --- HELP: read by the refer-a-friend share callbacks ---

    /** The stand-in's one error code. */
    private static final int ERR_NOT_AVAILABLE = -1;

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return ERR_NOT_AVAILABLE;
    }
}
