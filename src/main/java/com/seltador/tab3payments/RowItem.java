/*
 * Holds one payment row as five preformatted text lines plus an int imgIdResource, built by the
 * payments list fragment and handed to its adapter.
 */
package com.seltador.tab3payments;

public class RowItem {
    public int imgIdResource;
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;

    public RowItem(String line1, String line2, String line3, String line4, String line5, int imgIdResource) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.imgIdResource = imgIdResource;
    }

    /**
     * Always returns an empty string, whatever the lines hold.
     */
    @Override
    public String toString() {
        return "";
    }
}
