package app.ui;

/**
 * One loan-application status row, written by LoanStatus and shown by LoanStatAdapter.
 */
public class StatusItem {
    public String loanStatusDesc;
    public String academicYear;
    public String admCategoryDesc;
    public String applicantTypeDesc;
    public String productName;
    public String institutionName;
    public String loanSerialNo;
    public String courseName;
    public String amount;
    public String paymentDate;
    public String loanStatMonth;

    public StatusItem() {
    }
}
