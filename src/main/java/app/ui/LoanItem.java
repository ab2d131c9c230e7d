package app.ui;

/**
 * One open product of the open-products list, as the server lists it.
 */
public class LoanItem {
    public String id;
    public String name;
    public String type;
    public String value;
    public String idcre;
    public String productId;
    public String productCode;
    public String studentGrouping;
    public String academicYear;
    public String status;
    public String closeDate;
    public String partnership;

    public LoanItem() {
    }
}
