/*
 * Holds the display strings for one sale row. The tickets list fragment builds it in onPostExecute
 * from a server record and adds it to its CustomListViewAdapter. The id, price and dates arrive
 * already formatted and are stored as given, while imgId and saleStatusId are public ints.
 */
package com.seltador.tab2tickets;

public class RowItem {

	public int imgId;
	private String packageName;
    private String saletId;
    private String dateFrom;
    private String dateEnd;
    private String salePrice;
    private String saleDate;
    private String saleStatus;
    public int saleStatusId;


    /**
     * The argument order differs from the field order: the sale date comes fifth and the price
     * sixth.
     */
    public RowItem(String saletId, String packageName, String dateFrom, String dateEnd, String saleDate, String salePrice, int imgId, String saleStatus, int saleStatusId) {
		this.saletId = saletId;
		this.packageName = packageName;
		this.dateFrom = dateFrom;
        this.dateEnd = dateEnd;
        this.salePrice = salePrice;
		this.imgId = imgId;
        this.saleStatus = saleStatus;
        this.saleStatusId = saleStatusId;
        this.saleDate = saleDate;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String name) {
		this.packageName = name;
	}
    public String getSaleDate() {
        return saleDate;
    }
    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }
    public String getSaleStatus() {
        return saleStatus;
    }
    public void setSaleStatus(String status) {
        this.saleStatus = status;
    }
    public String getDateFrom() {
		return dateFrom;
	}
	public void setDateFrom(String date) {
		this.dateFrom = date;
	}

    public String getDateEnd() {
        return dateEnd;
    }
    public void setDateEnd(String date) {
        this.dateEnd = date;
    }

    public String getSalePrice() {
        return salePrice;
    }
    public void setSalePrice(String price) {
        this.salePrice = price;
    }

    public String getSaleId() {
        return saletId;
    }
    public void setSaletId(String id) {
        this.saletId = id;
    }


    /**
     * Joins id, package, start date, end date and price with newlines, leaving out the sale date,
     * the status and both ints.
     */
    @Override
	public String toString() {
		return saletId + "\n" + packageName + "\n" + dateFrom + "\n" + dateEnd + "\n" + salePrice;
	}
}
