/*
 * Finds where removable storage is mounted and reports storage capacity. The static size methods
 * run StatFs on the primary external storage directory, but only while its state is MEDIA_MOUNTED,
 * or on the data directory, and return -1 when no path is available. getuSDPath prints build
 * details and picks a parser by Build.BRAND. Each parser reads /system/etc/vold.fstab through
 * getSystem_SDMountPath and takes the mount point from a dev_mount line. When that gives null,
 * getuSDPath uses a fixed path chosen by brand and model. Nothing is kept between calls.
 */
package com.talvivan.sd;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * The size queries are static, while the mount-path methods are instance methods that use no
 * fields, so any new PhoneInfo() can call them.
 */
public class PhoneInfo {
	// 외부 저장매체 사용가능 여부
	public static boolean canUseExternalMemory() {
		// Only the exact MEDIA_MOUNTED state counts, so MEDIA_MOUNTED_READ_ONLY, MEDIA_SHARED and
		// every other state make the external methods below treat the storage as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	// 외부 저장매체 Mounted 된 경로.
	public static File getExternalMemoryMoutedPath() {
		// Stays null unless the mounted check passes, so callers must handle a null result.
		File path = null;
		if (canUseExternalMemory()) {
			path = Environment.getExternalStorageDirectory();
		}
		return path;
	}
	
	// 외부 저장매체 남은 용량.
	public static long getExteranlMemoryAvailableSize() {
		// -1 means the size could not be measured, which is different from a real 0 bytes free; it
		// is returned when storage is not mounted or no path is found.
		long availableSize = -1;
		if (canUseExternalMemory()) {
			File exmemPath = getExternalMemoryMoutedPath();
			if (exmemPath != null) {
				StatFs stat = new StatFs(exmemPath.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlockSize = stat.getAvailableBlocks();
				// Free bytes are block size times available blocks, e.g. 4096-byte blocks with
				// 1000 available give 4096000; both operands are long, so the product is computed
				// in 64 bits.
				availableSize = blockSize * availableBlockSize;
			}
		}
		return availableSize;
	}
	
	// 외부 저장매체 용량.
	public static long getExteranlMemorySize() {
		long totalSize = -1;
		if (canUseExternalMemory()) {
			File exmemPath = getExternalMemoryMoutedPath();
			if (exmemPath != null) {
				StatFs stat = new StatFs(exmemPath.getPath());
				long blockSize = stat.getBlockSize();
				long bockCount = stat.getBlockCount();
				// Total capacity uses the full block count, which includes blocks in use, rather
				// than the available count.
				totalSize = blockSize * bockCount;
			}
		}
		
		return totalSize;
	}
	
	// 내부 저장매체 남은 용량.
	public static long getInternalMemoryAvailableSize() {
		long availableSize = -1;
		// The internal figures come from the data partition and skip the mount-state check that
		// the external ones need.
		File internalMemePath = Environment.getDataDirectory();
		if (internalMemePath != null) {
			StatFs stat = new StatFs(internalMemePath.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlockSize = stat.getAvailableBlocks();
			availableSize = blockSize * availableBlockSize;
		}
		return availableSize;
	}
	
	// 내부 저장매체 용량.
	public static long getInternalMemorySize() {
		long totalSize = -1;
		File internalMemePath = Environment.getDataDirectory();
		if (internalMemePath != null) {
			StatFs stat = new StatFs(internalMemePath.getPath());
			long blockSize = stat.getBlockSize();
			long bockCount = stat.getBlockCount();
			totalSize = blockSize * bockCount;
		}
		return totalSize;
	}
	
	/**
	 * Prints build identifiers, then the current external storage state next to every MEDIA_*
	 * constant so the state can be matched by eye, then the external storage directory; it returns
	 * nothing and getuSDPath calls it only for this output.
	 */
	public void GetPhoneInfo(){
		System.out.println("############################################################");
		System.out.println("====> phoneInfoMsg :: BOARD ="+ Build.BOARD);
		System.out.println("====> phoneInfoMsg :: BRAND = "+ Build.BRAND);
		System.out.println("====> phoneInfoMsg :: DEVICE = "+ Build.DEVICE);
		System.out.println("====> phoneInfoMsg :: FINGERPRINT = "+ Build.FINGERPRINT);
		System.out.println("====> phoneInfoMsg :: HOST = "+ Build.HOST);
		System.out.println("====> phoneInfoMsg :: ID = "+ Build.ID);
		System.out.println("====> phoneInfoMsg :: MODEL = "+ Build.MODEL);
		System.out.println("====> phoneInfoMsg :: PRODUCT = "+ Build.PRODUCT);
		System.out.println("====> phoneInfoMsg :: TAGS = "+ Build.TAGS);
		System.out.println("====> phoneInfoMsg :: TIME = "+ Build.TIME);
		System.out.println("====> phoneInfoMsg :: TYPE = "+ Build.TYPE);
		System.out.println("====> phoneInfoMsg :: USER = "+ Build.USER);
		System.out.println("====> phoneInfoMsg :: FirmwareVer RELEASE = "
				+ Build.VERSION.RELEASE);
		System.out.println("====> phoneInfoMsg :: getExternalStorageState= "
				+ Environment.getExternalStorageState());
		System.out.println("====> phoneInfoMsg :: MEDIA_BAD_REMOVAL= "
				+ Environment.MEDIA_BAD_REMOVAL);
		System.out.println("====> phoneInfoMsg :: MEDIA_CHECKING= "
				+ Environment.MEDIA_CHECKING);
		System.out.println("====> phoneInfoMsg :: MEDIA_MOUNTED= "
				+ Environment.MEDIA_MOUNTED);
		System.out.println("====> phoneInfoMsg :: MEDIA_MOUNTED_READ_ONLY= "
				+ Environment.MEDIA_MOUNTED_READ_ONLY);
		System.out.println("====> phoneInfoMsg :: MEDIA_NOFS= "
				+ Environment.MEDIA_NOFS);
		System.out.println("====> phoneInfoMsg :: MEDIA_REMOVED= "
				+ Environment.MEDIA_REMOVED);
		System.out.println("====> phoneInfoMsg :: MEDIA_SHARED= "
				+ Environment.MEDIA_SHARED);
		System.out.println("====> phoneInfoMsg :: MEDIA_UNMOUNTABLE= "
				+ Environment.MEDIA_UNMOUNTABLE);
		System.out.println("====> phoneInfoMsg :: MEDIA_UNMOUNTED= "
				+ Environment.MEDIA_UNMOUNTED);
		System.out.println("====> phoneInfoMsg :: getExternalStorageDirectory= "
				+ Environment.getExternalStorageDirectory());
		System.out.println("====> phoneInfoMsg :: Path= "
		+ Environment.getExternalStorageDirectory().getAbsolutePath());
		System.out.println("====> phoneInfoMsg :: Path= "
		+ Environment.getExternalStorageDirectory().getPath());
		System.out.println("############################################################");
        }
	
	public String getuSDPath(){
		
		String mountPath = null;
		GetPhoneInfo();

		// Brand matching is exact and case-sensitive, apart from the two spellings tested in the
		// first branch; any other brand skips the fstab parse and goes straight to the fixed-path
		// fallback.
		String brand = Build.BRAND;
		
		if(brand.compareTo("samsung") == 0 || brand.compareTo("Samsung") == 0)
		{			
			mountPath = getSamSung_MountPath();
		}
		else if(brand.compareTo("lge") == 0)
		{
			mountPath = getLGE_MountPath();
		}		
		
		// fall back to a fixed path per brand/model when vold.fstab gave nothing
		if(mountPath == null)
		{
			// getSD_usrMountPath assigns a path in every branch, so from here on mountPath is
			// non-null and getuSDPath never returns null.
			mountPath =  getSD_usrMountPath();
		}
		System.out.println("====> getuSDPath :: mount Path= "
				+ mountPath);
		
		System.out.println("====> getuSDPath :: mount Path= "
				+ mountPath);
		// Prints the chosen path next to the platform's own external storage path so the two can
		// be compared.
		System.out.println("PHY] "+mountPath    +        " - " + Environment.getExternalStorageDirectory().getPath());
		
		return mountPath;
		
	}	
		
	/**
	 * Runs only after the fstab parse gives nothing; the lint suppression covers the hard-coded
	 * /sdcard and /mnt literals below.
	 */
	@SuppressLint("SdCardPath") 
	public String getSD_usrMountPath(){
		
		System.out.println("====> getuSDPath :: mount search error");
		
		String mountPath = null;
		
	        String model = Build.MODEL;
	        String brand = Build.BRAND;
	        
	        // Within the first brand, the listed model strings map to one of three directories,
	        // and any unlisted model gets the same path as the first group; each other known brand
	        // gets one path, and unknown brands get /sdcard/sd.
	        if(brand.compareTo("samsung") == 0 || brand.compareTo("Samsung") == 0)
	        {
	        	if(model.compareTo("SHW-M110L") == 0 || model.compareTo("SHW-M110S") == 0)
	        	{
	        		mountPath = "/sdcard/external_sd";
	        	}
	        	else if(model.compareTo("SHV-E250L") == 0 || model.compareTo("SHV-E250S") == 0 )
	        	{
	        		mountPath = "/storage/extSdCard";
	        	}
	        	else if(model.compareTo("SHV-E210L") == 0 || model.compareTo("SHV-E210S") == 0 || model.compareTo("SHW-M440S") == 0)
	        	{
	        		mountPath = "/mnt/extSdCard";
	        	}
	        	else if(model.compareTo("SHV-E300L") == 0 || model.compareTo("SHV-E300S") == 0)
	        	{
	        		mountPath = "/storage/extSdCard";
	        	}
	        	else
	        	{
	        		mountPath = "/sdcard/external_sd";
	        	}
	        }
	        else if(brand.compareTo("lge" )==0)
	        {
	        	// This path and the next two have no leading slash, so callers receive them as
	        	// relative paths, as written.
	        	mountPath = "mnt/sdcard/_ExternalSD";
	        }
	        else if(brand.compareTo("SKY" )==0)
	        {
	        	mountPath = "mnt/sdcard/external_sd";
	        }
	        else if(brand.compareTo("skt_kr" )==0)
	        {
	        	mountPath = "mnt/sdcard/ext_sd";
	        }
	        else{
	        	mountPath = "/sdcard/sd";
	        }
	        
		return mountPath;
	}
	
	// Reads the whole vold.fstab file; returns null if it cannot be read.
	public String getSystem_SDMountPath(){		
		String strBuffer = null;
		try{
			String mountPath = "/system/etc/vold.fstab";
			
			FileInputStream fi= new FileInputStream(mountPath);
			// The buffer is sized by available() at open time; if that is zero, read returns 0,
			// the loop is skipped and the method returns an empty string rather than null.
			byte[] data = new byte[fi.available()];
			char[] data2 = new char[data.length];  
			
			while((fi.read(data)) > 0) {
				System.out.println("=============>> line = "+data);
			}
			
			// Each byte becomes one char by a plain cast, with no charset decoding, so string
			// offsets line up with byte offsets in the file.
			for(int index = 0; index < data.length; index++)
			{
				data2[index] = (char)data[index];
			}
					            
			strBuffer = String.copyValueOf(data2, 0, data.length);
						 
			System.out.println(strBuffer);
			fi.close();
						
		}
		catch (Exception exc) {
			Log.i("Read", "=======>Mount Path Read Fail!!");
		}
		
		return strBuffer;		
	}
	
	/**
	 * Looks for the "dev_mount sdcard " line; if the text after that prefix contains "auto", its
	 * first space-delimited field is the path, otherwise the "dev_mount sdcard1 " line is parsed
	 * instead. E.g. "dev_mount sdcard1 /mnt/extSdCard auto" yields /mnt/extSdCard.
	 */
	public String getSamSung_MountPath(){
		
		String retStr = null;
		String startStr1 = "dev_mount sdcard1 ";
		String startStr3 = "dev_mount sdcard ";
		String autoStr = "auto";
		String endStr =" ";
		int end_index;
		String pathStr;
		int start_index;
		String tempStr;
		
		
		System.out.println("=============>> SamSung Phone ===================== ");
		
		String systemStr = getSystem_SDMountPath();
		if(systemStr == null)
		{
			return retStr;
		}
		start_index = systemStr.indexOf(startStr3);
		// indexOf returns -1 when the prefix is absent, so the sum is 16, one less than the
		// 17-character prefix, and fails the next test; any real match gives 17 or more.
		start_index = start_index + startStr3.length();		
		if(start_index >= startStr3.length())
		{
			tempStr = systemStr.substring(start_index);	
			// Cuts at the first newline so only the matched line is searched; if there is no
			// newline, the rest of the text is kept.
			tempStr = tempStr.substring(0, tempStr.indexOf("\n") >= 0 ? tempStr.indexOf("\n") : tempStr.length());
					
			// "auto" must appear after position 0 of the field text; its exact position is not
			// used.
			if(tempStr.indexOf(autoStr) > 0 )
			{
				// The path ends at the first space; an index of 0 would mean an empty path, and it
				// is rejected the same way as a missing space.
				end_index = tempStr.indexOf(endStr);
				if(end_index > 0)
				{
					pathStr = tempStr.substring(0, end_index);
				}
				else
				{
					System.out.println("=============>> G3 after end index error!!");
					return retStr;
				}
			}
			else
			{
				// Same absent-prefix arithmetic, this time with the 18-character sdcard1 prefix,
				// and no "auto" requirement on this line.
				start_index = systemStr.indexOf(startStr1);
				start_index = start_index + startStr1.length();
				
				if(start_index >= startStr1.length())
				{
					tempStr = systemStr.substring(start_index);	
					tempStr = tempStr.substring(0, tempStr.indexOf("\n") >= 0 ? tempStr.indexOf("\n") : tempStr.length());
							
					end_index = tempStr.indexOf(endStr);
					if (end_index > 0)
					{
						pathStr = tempStr.substring(0, end_index);
					}
					else
					{
						System.out.println("=============>> G1 end index error !!");
						return retStr;
					}
				}
				else
				{
					System.out.println("=============>> G1 start index error !!");
					return retStr;
				}
			}

			
			System.out.println("=============>> str path ==="+ pathStr);
			System.out.println("=============>> str path ==="+ pathStr);
			
			retStr = pathStr;
			return retStr;
		}
		else
		{
			System.out.println("=============>> G3 start index error !!");
		}
		
		return retStr;
		
	}
	
	/**
	 * Uses the same scheme as getSamSung_MountPath but keys on "dev_mount extsdcard " and has no
	 * second prefix to try, so a line without "auto" returns null.
	 */
	public String getLGE_MountPath(){
		
		String retStr = null;
		String startStr3 = "dev_mount extsdcard ";
		String autoStr = "auto";
		String endStr =" ";
		int end_index;
		String pathStr;
		int start_index;
		String tempStr;
		
		
		System.out.println("=============>> LGE Phone ===================== ");
		
		String systemStr = getSystem_SDMountPath();
		if(systemStr == null)
		{
			return retStr;
		}
		
		start_index = systemStr.indexOf(startStr3);
		
		start_index = start_index + startStr3.length();		
		if(start_index >= startStr3.length())
		{
			tempStr = systemStr.substring(start_index);	
			tempStr = tempStr.substring(0, tempStr.indexOf("\n") >= 0 ? tempStr.indexOf("\n") : tempStr.length());
					
			if(tempStr.indexOf(autoStr) > 0 )
			{
				end_index = tempStr.indexOf(endStr);
				if(end_index > 0)
				{
					pathStr = tempStr.substring(0, end_index);
				}
				else
				{
					System.out.println("=============>> optimous after end index error ================ ");
					return retStr;
					
				}
			}
			else
			{
				System.out.println("=============>> optimous auto index error ================ ");
				return retStr;				
			}
			
			System.out.println("=============>> str path ==="+ pathStr);
			System.out.println("=============>> str path ==="+ pathStr);
			
			retStr = pathStr;
			return retStr;
		}
		else
		{
			System.out.println("=============>> optimous start index error ================ ");
			return retStr;
		}
		
	}
	
	/**
	 * Same parse and same prefix as getLGE_MountPath.
	 */
	public String getSKY_MountPath(){
		
		String retStr = null;
		String startStr3 = "dev_mount extsdcard ";
		String autoStr = "auto";
		String endStr =" ";
		int end_index;
		String pathStr;
		int start_index;
		String tempStr;
		
		
		System.out.println("=============>> SKY Phone ===================== ");
		
		String systemStr = getSystem_SDMountPath();
		if(systemStr == null)
		{
			return retStr;
		}
		
		start_index = systemStr.indexOf(startStr3);
		
		start_index = start_index + startStr3.length();		
		if(start_index >= startStr3.length())
		{
			tempStr = systemStr.substring(start_index);	
			tempStr = tempStr.substring(0,tempStr.indexOf("\n"));
					
			if(tempStr.indexOf(autoStr) > 0 )
			{
				end_index = tempStr.indexOf(endStr);
				if(end_index > 0)
				{
					pathStr = tempStr.substring(0, end_index);
				}
				else
				{
					System.out.println("=============>> optimous after end index error ================ ");
					return retStr;
					
				}
			}
			else
			{
				System.out.println("=============>> optimous auto index error ================ ");
				return retStr;				
			}
			
			System.out.println("=============>> str path ==="+ pathStr);
			System.out.println("=============>> str path ==="+ pathStr);
			
			retStr = pathStr;
			return retStr;
		}
		else
		{
			System.out.println("=============>> optimous start index error ================ ");
			return retStr;
		}
		
	}
	

}
