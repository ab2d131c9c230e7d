/*
 * Plain mutable record of institution fields, all public strings, with no behaviour.
 */
package app.ui;

public class InstitutionData {
    public String regNo;
    public String campus;
    public String admissionYear;
    public String completionYear;
    public String studentId;
    public String courseType;
    public String gSF;
}
