/*
 * Holds one customer request as plain strings, set once in the constructor and read through
 * getters; CustomerRequestAdapter shows the name, request time, address and remarks.
 */
package synergy.com.syn.driver.DRIVER.model;

/**
 * One customer request. image is Base64 text, or "NA" when the customer sent none.
 */
public class CustomerRequest {
    private String transactionId;
    private String contactNo;
    private String name;
    private String remarks;
    private String address;
    /**
     * Kept as the text received, and shown unformatted by the adapter.
     */
    private String requestTime;
    /**
     * Kept as text; nothing here decodes it, so handling the "NA" case is left to whatever reads
     * getImage.
     */
    private String image;

    public CustomerRequest(String transactionId, String contactNo, String name, String remarks, String address, String requestTime, String image) {
        this.transactionId = transactionId;
        this.contactNo = contactNo;
        this.name = name;
        this.remarks = remarks;
        this.address = address;
        this.requestTime = requestTime;
        this.image = image;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAddress() {
        return address;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getImage() {
        return image;
    }
}
