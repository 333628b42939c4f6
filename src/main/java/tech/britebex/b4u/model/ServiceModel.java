/*
 * Describes one serviced item as six strings: model, SlNoIn, SlNoOut, WarrantyStatus, Description
 * and Note. The no-argument constructor leaves every field null so setters can fill them, while
 * the six-argument one sets them all at once.
 */
package tech.britebex.b4u.model;

import java.io.Serializable;

public class ServiceModel implements Serializable {


    public ServiceModel() {
    }

    /**
     * All six parameters are Strings, so swapping two of them, such as slNoIn and slNoOut, still
     * compiles but stores values in the wrong fields.
     */
    public ServiceModel(String model, String slNoIn, String slNoOut, String warrantyStatus, String description, String note) {
        this.model = model;
        this.SlNoIn = slNoIn;
        this.SlNoOut = slNoOut;
        this.WarrantyStatus = warrantyStatus;
        this.Description = description;
        this.Note = note;
    }

    private String model;
    private String SlNoIn;
    private String SlNoOut;
    private String WarrantyStatus;
    private String Description;
    private String Note;


    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSlNoIn() {
        return SlNoIn;
    }

    public void setSlNoIn(String slNoIn) {
        // No "this." is needed here or in the setters below, because each parameter differs from
        // its capitalised field only in case.
        SlNoIn = slNoIn;
    }

    public String getSlNoOut() {
        return SlNoOut;
    }

    public void setSlNoOut(String slNoOut) {
        SlNoOut = slNoOut;
    }

    public String getWarrantyStatus() {
        return WarrantyStatus;
    }

    public void setWarrantyStatus(String warrantyStatus) {
        WarrantyStatus = warrantyStatus;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
