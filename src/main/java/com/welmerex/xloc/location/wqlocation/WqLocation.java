/*
 * Holds one position fix: coordinates, accuracy radius, a time string, address parts, a
 * mock-location flag and two integer codes, one for the coordinate format (loctype) and one for
 * the provider that produced the fix (locsource). The client in the same package builds these
 * objects, writes the public and protected fields directly and passes them to its listener.
 * toString and getLocAddress flatten a fix into delimited strings.
 */
package com.welmerex.xloc.location.wqlocation;

public class WqLocation {
    /**
     * Coordinate-format codes for loctype. The LOC_SOURCE codes below reuse the values 1 to 4 for
     * locsource, so a number only has meaning once you know which field holds it.
     */
    public static int WGS_GPS = 1;//wgs84坐标
    public static int BAIDU_GCJ = 2;//百度gcj坐标
    public static int GAODE_GCJ = 3;//高德gcj坐标
    public static int BAIDU_11= 4;//百度11坐标
    public static int CALL_LOC = 5;//电信等的坐标
    public static int BAIDU_09 = 6;//百度09坐标
    public static int LOC_SOURCE_BAIDU_GPS = 1;//百度GPS
    public static int LOC_SOURCE_BAIDU_NET = 2;//百度定位网络
    public static int LOC_SOURCE_GAODE_GPS = 3;//高德GPS
    public static int LOC_SOURCE_GAODE_NET = 4;//高德定位网络
    
    private double wqLatitude = 0.0;
    private double wqLongitude = 0.0;
    private String wqAddress = "";
    /**
     * Public, so it can be written without setRadius; a direct write leaves hasRadius false.
     */
    public double radius = 0.0f;
    private String loctime = "";
    private String cellInfo = null;
    private boolean hasRadius = false;
    protected int locsource = 0;//定位类型
    protected int loctype = 0;//坐标格式
    
    public boolean mokelocation=false; // 模拟定位
    public String province="";//省份
    public String city="";//地市
    public String citycode="";//城市code
    public String district="";//区县
    public String street="";//街道

    public WqLocation(){
        wqLatitude = 0.0;
        wqLongitude = 0.0;
        wqAddress = "";
        radius = 0.0f;
        loctime = "";
        cellInfo = null;
        hasRadius = false;
    }
    
    /**
     * Copies every field one by one; the String fields are shared, which is harmless because
     * String is immutable.
     */
    public WqLocation(WqLocation wq){
        this.wqLatitude = wq.wqLatitude;
        this.wqLongitude = wq.wqLongitude;
        this.wqAddress = wq.wqAddress;
        this.radius = wq.radius;
        this.loctime = wq.loctime;
        this.cellInfo = wq.cellInfo;
        this.loctype = wq.loctype;
        this.locsource = wq.locsource;
        this.hasRadius = wq.hasRadius;
        this.province = wq.province;
        this.city = wq.city;
        this.citycode = wq.citycode;
        this.district = wq.district;
        this.street = wq.street;
        this.mokelocation = wq.mokelocation;
    }
    
    @Override
    public String toString() {
        // Pipe-separated in this fixed order; cellInfo, loctype, locsource and the mock flag are
        // not included.
        return wqLatitude+"|"+wqLongitude+"|"+wqAddress+"|"+loctime+"|"+radius+"|"+province+"|"+city+"|"+citycode+"|"+district+"|"+street;
    }
    
    public int getLocSource(){
    	return locsource;
    }
    
    public void setLocType(int t){
    	loctype = t;
    }
    
    public int getLocType(){
    	return loctype;
    }
    
    public double getLatitude(){
        return wqLatitude;
    }
    
    public void setLatitude(double lat){
        this.wqLatitude = lat;
    }
    
    public double getLongitude(){
        return wqLongitude;
    }
    
    public void setLongitude(double lon){
        this.wqLongitude = lon;
    }
    
    public String getLocTime(){
        return loctime;
    }
    
    public void setLocTime(String time){
        this.loctime = time;
    }
    
    public String getAddress(){
        return wqAddress;
    }
    
    public String getLocAddress(){
    	// Joins the address parts with "|_" and ends with 1 for a mock fix or 0 otherwise, e.g.
    	// "P|_C|_D|_S|_addr|_code|_0"; empty parts still keep their separators.
    	if(mokelocation){
    		return province+"|_"+city+"|_"+district+"|_"+street+"|_"+wqAddress+"|_"+citycode+"|_"+1;
    	}
    	else 
    		return province+"|_"+city+"|_"+district+"|_"+street+"|_"+wqAddress+"|_"+citycode+"|_"+0;

    }
    
    public void setAddress(String addr){
        this.wqAddress = addr;
    }
    
    public double getRadius(){
        return radius;
    }
    
    public void setRadius(double rad){
        this.radius = rad;
        this.hasRadius = true;
    }
    
    /**
     * True once setRadius has been called.
     */
    public boolean hasRadius(){
        return hasRadius;
    }
    
    public boolean hasAddress(){
        return wqAddress != null && wqAddress.length() > 0;
    }

    public String getCellInfo() {
        return cellInfo;
    }
    
    public boolean hasCellInfo(){
        // Null, and any cellInfo of four characters or fewer, count as absent.
        return cellInfo != null && cellInfo.length() > 4;
    }
}
