/*
 * Holds one emergency contact's name, phone number and designation as strings fixed at
 * construction; EmergencyContactAdapter shows all three in a row.
 */
package synergy.com.syn.driver.DRIVER.model;

public class EmergencyContact {
    private String personName;
    private String contactNo;
    private String designation;

    public EmergencyContact(String personName, String contactNo, String designation) {
        this.personName = personName;
        this.contactNo = contactNo;
        this.designation = designation;
    }

    public String getPersonName() {
        return personName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDesignation() {
        return designation;
    }
}
