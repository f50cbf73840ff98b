/*
 * Collects shared key strings, label lists, message codes and small conversion helpers: an int
 * address to dotted text, seconds to hh:mm:ss, a string to an int with a fallback, and a value
 * divided by a range and rescaled. It also holds one static mode flag, set and read through a pair
 * of accessors.
 */
package com.fh.util;

public class Common {
	public static final String CTRLSETTING="ctrlSetting";
	public static final String TRANSINFO="transInfo";
	public static final String SITE="dialogSite";//弹窗Activity的位置索引
	public static final String[] transMode={"TCP","UDP"};
	public static final String[] strStreamType={"第一码流","第二码流","第三码流"};
	public static final String[] strRes={"QCIF","CIF","4CIF","D1","VGA","QVGA","720P","960P","1080P","960H"};
	public static final String[] strQuality={"自定义","差","较差","一般","好","较好","非常好"};
	public static final String[] strCtrlType={"FixQP","定码率","变码率","ABR"};
	public static final String[] strDenoise={"关闭","弱","较弱","一般","强","较强","非常强"};
	public static final String[] strDeinter={"关闭","5阶滤波（弱）","5阶滤波（中）","5阶滤波（强）",
		"5阶滤波（超强）","Adapt AVG","Medium","Adapt Medium","MA3"};
	
	public static final String REC_PATH="/DCIM/Camera";
	
	public static final int UART_CALLBACK=131075;
	public static final int START_VIDEO=131074;
	public static final int STOP_VIDEO=131073;
	public static final int RESULT_FLY_HEIGHT=131076;
	public static final int CTRL_SET_VALUE=131079;
	public static final int MANUAL_VALUE=131078;
	public static final int MOTION_VALUE=131077;
	public static final int HEIGHT_ADD=0x1001;
	public static final int HEIGHT_SUB=0x1002;
	public static final int POWER_ADD=0x1003;
	public static final int POWER_SUB=0x1004;
	
	public static String intToIp(int i) { 
        return (i & 0xFF) + "."
        + ((i >> 8) & 0xFF) + "."
        + ((i >> 16) & 0xFF) + "."
        + (i >>> 24); 
}
	/** 
	   * 判断是否为空或空串 
	   * @param str 
	   * @return boolean 
	   */ 
	public  static boolean isBlank(String str) { 
	     // A string of only whitespace also counts as blank.
	     return (str == null || str.trim().length() == 0); 
	 }  
	
	    /** 
	   * String转int, 若解析错误则返回默认值defVal 
	   * @param str 
	   * @param defVal 
	   * @return int 
	   */ 
	  public static int strToInt(String str, int defVal) { 
	      // A null string also yields defVal, because parseInt throws NumberFormatException for
	      // it.
	      try { 
	          return Integer.parseInt(str); 
	      } catch (NumberFormatException e) { 
	          return defVal; 
	      } 
	  }
	  
	  /* 
	   * 将int转换为 时分秒
	   * */
	  public static String intToTime(long times){
		  // Input is in seconds: 3725 gives 1 hour, remainder 125, then "01:02:05"; hours are not
		  // wrapped, so 360000 prints "100:00:00".
		  long temp=times;
		  StringBuffer s=new StringBuffer();

		  s.append(String.format("%02d:",temp/3600L));
		  temp%=3600;
		  s.append(String.format("%02d:",temp/60L));
		  s.append(String.format("%02d",temp%60L));
		  
		  return s.toString();
	  }
	  //确定飞控当前的飞行模式
	    private static boolean manualmode;

	    /**
	     * Only these two accessors read or write the static flag, which starts false.
	     */
	    public static boolean isManualmode() {
	        return manualmode;
	    }

	    public static void setManualmode(boolean b) {
	         manualmode = b;
	    }
	    
	    /**
	     * Only the width of [min, max] is used and val is divided as given: min 10, max 20, val
	     * 15, base 100 gives 15/10*100 = 150.
	     */
	    public static int getValue(float min,float max,float val,int baseValue){
	    	float range=max-min;
	    	return getValue(range,val,baseValue);
	    }
	    
	    public static int getValue(float range,float val,int baseValue){
	    	
	    	// Truncates toward zero. A range of 0 gives Integer.MAX_VALUE, Integer.MIN_VALUE or 0,
	    	// depending on the sign of val.
	    	return (int)((val/range)*baseValue);
	    }
}
