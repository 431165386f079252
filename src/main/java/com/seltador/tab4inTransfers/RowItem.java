/*
 * Holds the five display lines and the image resource id for one transfer row.
 */
package com.seltador.tab4inTransfers;

public class RowItem {
			
		public String line1;
		public String line2;
		public String line3;
		public String line4;
		public String line5;
		public int imgIdResource;
		
	    public RowItem(String line1, String line2, String line3, String line4, String line5, int imgIdResource) {
	        this.line1 = line1;
	        this.line2 = line2;
	        this.line3 = line3;
	        this.line4 = line4;
	        this.line5 = line5;
	        this.imgIdResource = imgIdResource;
	    }

	    /**
	     * Returns empty text, so anything that shows the row through toString displays nothing;
	     * the row's text is in the fields.
	     */
	    @Override
	    public String toString() {
	        return "";
	    }

}
