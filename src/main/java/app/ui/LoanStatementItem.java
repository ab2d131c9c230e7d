package app.ui;

/**
 * One loan-statement row, written by LoanStatement and shown by StatementAdapter.
 */
public class LoanStatementItem {
    public String productDesc;
    public String productName;
    public String loanPrincipal;
    public String outstandingPrincipal;
    public String outstandingInterest;
    public String accruedInterest;
    public String outstandingPenalty;
    public String totalAmountPaid;
    public String runningLoanBalance;
    public String totalLoanBalance;

    public LoanStatementItem() {
    }
}
