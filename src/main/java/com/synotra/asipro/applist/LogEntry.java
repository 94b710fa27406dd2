/*
 * Holds one parsed logcat record. When later lines share its level, pid, tag and timestamp, they
 * are folded in as continuation lines and joined into one message on demand.
 */
package com.synotra.asipro.applist;

import android.text.TextUtils;

import java.util.ArrayList;

final class LogEntry
{
    char level;
    String tag;
    int pid;
    String timestamp;
    String message;
    ArrayList extraLines;
    
     String getMessage()
    {
        // Once continuations exist, message is null, so the first call joins extraLines with
        // newlines and caches the trimmed result; later calls return the cache.
        if (message == null)
        {
            if (extraLines != null)
            {
                StringBuffer sb = new StringBuffer();
                for (String line : (ArrayList<String>) extraLines)
                {
                    sb.append(line).append('\n');
                }
                
                message = sb.toString().trim();
            }
        }
        
        return message;
    }
    
     void addContinuation(LogEntry le)
    {
        if (extraLines == null)
        {
            extraLines = new ArrayList();
            extraLines.add(message);
            message = null;
        }
        
        extraLines.add(le.message);
    }
    
     boolean isSameEntry(LogEntry le)
    {
        if (level == le.level && pid == le.pid && TextUtils.equals(tag, le.tag))
        {
            return TextUtils.equals(timestamp, le.timestamp);
        }
        else
        {
            return false;
        }
    }
 
}
