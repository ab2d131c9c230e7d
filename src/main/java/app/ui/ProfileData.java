/*
 * Plain mutable record of profile fields, all public strings.
 */
package app.ui;

public class ProfileData {
    public String name;
    public String email;
    public String phone;
    public String address;
    public String idNumber;
}
