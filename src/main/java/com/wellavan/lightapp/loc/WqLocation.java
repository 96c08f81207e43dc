package com.wellavan.lightapp.loc;

/**
 * 通用位置信息类
 *
 */

public class WqLocation {
	/**
	 * Coordinate-system codes, stored through setLocType.
	 */
	public static int WGS_GPS = 1;
	public static int BAIDU_GCJ = 2;  
	public static int GAODE_GCJ = 3;
	public static int BAIDU_11 = 4;
	public static int CALL_LOC = 5;
	public static int BAIDU_09 = 6;
	
	/**
	 * Source codes, stored in locsource. They reuse the values 1 to 4, so never compare a source
	 * with a coordinate-type constant.
	 */
	public static int LOC_SOURCE_BAIDU_GPS = 1;
	public static int LOC_SOURCE_BAIDU_NET = 2;
	public static int LOC_SOURCE_GAODE_GPS = 3;
	public static int LOC_SOURCE_GAODE_NET = 4;
	
    private double wqLatitude;
    private double wqLongitude;
    private String wqAddress;
    private double radius;  
    private String loctime;
    private String cellInfo;
    private boolean hasRadius;
    protected int locsource;
    protected int loctype;
    public String province;
    public String city; 
    public String citycode;
    public String district;
    public String street;
    public boolean mokelocation;
    
    /**
     * loctype and locsource stay 0 here, which matches none of the constants above. Radius -1
     * means no accuracy is known.
     */
    public WqLocation(){
    	wqLatitude = 0;
    	wqLongitude = 0;
    	wqAddress = "";	
        radius = -1;
        loctime = "";
        cellInfo = null;
        hasRadius = false; 
        province="";
        city="";
        citycode="";
        district="";
        street="";
        mokelocation = false; 
    }
    
    /**
     * Copies every field, including the public address parts and the mock flag. Strings are
     * shared, not duplicated.
     */
    public WqLocation(WqLocation loc){
    	wqLatitude = loc.wqLatitude;
    	wqLongitude = loc.wqLongitude;
    	wqAddress = loc.wqAddress;
        radius = loc.radius;  
        loctime = loc.loctime;
        cellInfo = loc.cellInfo;
        loctype = loc.loctype;
        locsource = loc.locsource;
        hasRadius = loc.hasRadius;  
        province=loc.province;
        city=loc.city;
        citycode=loc.citycode;
        district=loc.district;
        street=loc.street;
        mokelocation = loc.mokelocation;
    }
    
    @Override
    public String toString(){
    	// Pipe-separated fields in the order latitude, longitude, address, time, radius, province,
    	// city, citycode, district, street.
    	return wqLatitude + "|" + wqLongitude +  "|" + wqAddress + "|" + loctime + "|" + radius
    			   +"|"+province + "|" + city + "|" +citycode +"|"+district+"|"+street;
    } 
    
    /**
     * 返回定位来源 
     * 
     * @return
     */
    public int getLocSource(){
    	return locsource;
    }
    
    public void setLocType(int type){
    	loctype = type;
    }
    
    /**
     * 获取位置类型 WGS_GPS | BAIDU_GCJ | BAIDU_09 | GAODE_GCJ
     * 
     * @return
     */
    public int getLocType(){
    	return loctype;
    }
    
    /**
     * Gets the latitude.
     * 
     * @return the latitude
     */
    public double getLatitude() {
        return this.wqLatitude;
    }

    /**
     * Sets the latitude.
     * 
     * @param latitude
     *            the new latitude
     */
    public void setLatitude(double latitude) {
        this.wqLatitude = latitude;
    }

    /**
     * Gets the longitude.
     * 
     * @return the longitude
     */
    public double getLongitude() {
        return this.wqLongitude;
    }

    /**
     * Sets the longitude.
     * 
     * @param longitude
     *            the new longitude
     */
    public void setLongitude(double longitude) {
        this.wqLongitude = longitude;
    }

    /**
     * Gets the formatted time of this fix.
     * 
     * @return the time
     */
    public String getLocTime() {
    	return loctime;
    }

    /**
     * Sets the time.
     * 
     * @param time
     *            the new time
     */
    public void setLocTime(String time) {
    	this.loctime = time;
    }

    public String getAddress() {
        return this.wqAddress;
    }

    public void setAddress(String address) {
        this.wqAddress = address;
    }
    
    
    public String getLocAddress(){
    	// Parts joined with "|_", for example province "A", city "B", empty others, citycode "0"
    	// gives "A|_B|_|_|_|_0".
    	return province+"|_"+city+"|_"+district+"|_"+street+"|_"+ wqAddress+"|_"+citycode;
    }
    /**
	   * Gets the estimated accuracy radius of this location, in meters.
	   * <p>
	   * A new location without an accuracy returns -1.
	   */
    public double getRadius() {
        return this.radius;
    }

	   /**
	   * Sets the estimated accuracy radius of this location, in meters.
	   */
    public void setRadius(double value) {
        radius = value;
        hasRadius = true;
    }

    public boolean hasRadius() {
    	return hasRadius;
    }
    
    public boolean hasAddress() {
        // Both null and empty addresses count as absent.
        if (wqAddress != null && wqAddress.length() > 0) {
            return true;
        }

        return false;
    }
    
    public String getCellInfo() {
    	return cellInfo;
    }
    
    public boolean hasCellInfo() {
        // Only cell info longer than 4 characters counts as present.
        if (cellInfo != null && cellInfo.length() > 4) {
            return true;
        }
        return false;
    }

}
