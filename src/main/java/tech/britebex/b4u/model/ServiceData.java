/*
 * Holds one service entry: a list of ServiceModel items plus invoice date, note and billed amount,
 * all kept as strings. The constructor sets only the list, and the other fields stay null until
 * their setters run.
 */
package tech.britebex.b4u.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceData implements Serializable {
    private String purchaseInvoiceDate;
    private String note;
    private ArrayList<ServiceModel> serviceModelList;
    private String billedAmount;

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getServiceModelList.
     */
    public ServiceData(ArrayList<ServiceModel> serviceModelList) {
        this.serviceModelList = serviceModelList;
    }

    public String getPurchaseInvoiceDate() {
        return purchaseInvoiceDate;
    }

    public void setPurchaseInvoiceDate(String purchaseInvoiceDate) {
        this.purchaseInvoiceDate = purchaseInvoiceDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<ServiceModel> getServiceModelList() {
        return serviceModelList;
    }

    public void setServiceModelList(ArrayList<ServiceModel> serviceModelList) {
        this.serviceModelList = serviceModelList;
    }

    public String getBilledAmount() {
        return billedAmount;
    }

    public void setBilledAmount(String billedAmount) {
        this.billedAmount = billedAmount;
    }
}
