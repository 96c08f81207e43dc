/*
 * Looks up string and drawable resources by name in the AppConstant.packageName package, and
 * removes a fixed set of special characters from text. Both lookups swallow any exception and fall
 * back to an empty string or zero.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.content.res.Resources;

import com.welmerex.gaea.client.os.AppConstant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {
    public static String getResourceString(String key, Context context){  
        String res="";  
        try{  
            Resources resources = context.getResources();  
            // An unknown name yields id 0, and getString(0) then throws
            // Resources.NotFoundException, so res stays empty.
            int rid = resources.getIdentifier(key, "string", AppConstant.packageName);  
            res=resources.getString(rid);  
        }  
        catch(Exception ex){  
        }  
        return res;  
    }  
    
    public static int getResourceDrawable(String key, Context context){  
        int res=0;  
        try{  
            Resources resources = context.getResources();  
            // An unknown name returns 0 here without throwing.
            res = resources.getIdentifier(key, "drawable", AppConstant.packageName);  
        }  
        catch(Exception ex){  
        }  
        return res;  
    }  

   public static String  StringFilter   (String   str)   throws   PatternSyntaxException   {      
     // 清除掉所有特殊字符  
      String   regEx="[/\\*?<>|\"\n\t`~^#%@]";
      Pattern   p   =  Pattern.compile(regEx);      
      Matcher   m   =   p.matcher(str);      
      // Trimming happens after removal, so " a@b# " becomes "ab".
      return   m.replaceAll("").trim();
    }   
}
