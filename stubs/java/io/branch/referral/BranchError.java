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
}
