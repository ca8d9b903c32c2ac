/*
 * Loyalty programme record used both in answers and in the add-loyalty request. The id and the
 * name can be read and set, while the two description fields can only be set.
 */
package com.obrelia.mpl.model.customerdetails;

/** A loyalty programme. */
public class LoyaltyProgram {

    private String programId;
    private String programName;
    /**
     * programDesc and programDescription are separate fields, so setting one leaves the other
     * null.
     */
    private String programDesc;
    private String programDescription;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setProgramDesc(String programDesc) {
        this.programDesc = programDesc;
    }

    public void setProgramDescription(String programDescription) {
        this.programDescription = programDescription;
    }
}
