package helpers;

/**
 * One upkeep transaction of the mini statement.
 */
public class Transaction {
    public String amount;
    public String finishTime;
    public String transactionId;
    public String type;

    public Transaction() {
    }
}
