/*
 * Feeds an expandable list of running processes owned by a ToolsFragment. Each group row shows one
 * process's label or name, icon, memory text and CPU share. Its single child row shows the process
 * id, user id, importance and first package as HTML, with switch-to and end-task buttons wired to
 * the host's listeners. The adapter only reads the items list and the host's totalCpuDelta,
 * cpuLoad and rootView. So the host must fill those before the list is drawn.
 */
package com.synotra.asipro.applist;

import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotra.asipro.R;

import java.util.ArrayList;

public class ProcessListAdapter extends BaseExpandableListAdapter 
{
	/**
	 * Raw list whose elements are cast to ProcessEntry when read; a failed cast is caught in both
	 * view methods and leaves the row blank.
	 */
	public ArrayList items = new ArrayList ();
	final ToolsFragment host;
	public ProcessListAdapter (ToolsFragment fragment)
	{
		host = fragment;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		// Returns the group's entry and ignores childPosition, because getChildrenCount gives
		// every group exactly one child.
		return items.get (groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition,int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		Resources r = host.getResources ();
		StringBuffer sb = new StringBuffer ();
		View ret = convertView;
	    if (convertView == null) 
	    {
	    	// Inflates only when the list hands over no recycled view; a recycled view is refilled
	    	// below.
	    	ret = host.getLayoutInflater (null).inflate(R.layout.proc_details, parent,false);
	    }
	    TextView details = (TextView) ret.findViewById (R.id.procDetails);
	    TextView pName = (TextView) ret.findViewById (R.id.processname);
	    TextView caption = (TextView) ret.findViewById (R.id.packagename);
		try
		{
			ProcessEntry rpi  = (ProcessEntry) items.get(groupPosition);
			pName.setText (rpi.info.processName);
			caption.setText (rpi.info.pkgList[0]);
			
			ret.findViewById (R.id.switchTo).setOnClickListener (host.switchToListener);
			ret.findViewById (R.id.endTask).setOnClickListener (host.endTaskListener);
			
			sb.append ("<b>" + r.getString (R.string.processid)  + ":\t\t</b>");
			sb.append (rpi.info.pid);
			sb.append ("<br>");
			
			sb.append ("<b>" + r.getString (R.string.userid)  + ":\t\t</b>");
			sb.append (String.valueOf (rpi.info.uid));
			sb.append ("<br>");

			sb.append ("<b>" + r.getString (R.string.status)  + ":\t\t</b>");
			
			// Maps the importance code to a label; any code not listed falls to EMPTY.
			switch (rpi.info.importance)
			{
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
					sb.append("<i>FOREGROUND</i>");
				break;
				
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
					sb.append("<i>PERCEPTIBLE</i>");
				break;
				
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
					sb.append("<i>VISIBLE</i>");
				break;
				
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
					sb.append("<i>SERVICE</i>");
				break;
				
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
					sb.append("<i>BACKGROUND</i>");
				break;
				
				default:
					sb.append("<i>EMPTY</i>");
				break;
			}

			sb.append ("<br>");
			sb.append ("<b>" + r.getString (R.string.packagex)  + ":\t\t</b>");

			try
			{
				sb.append (rpi.info.pkgList[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}

			sb.append ("<br>");
			
		    // Html.fromHtml turns the bold labels, italic status and br tags into styled text.
		    details.setText (Html.fromHtml(sb.toString ()));

		    
		}
		catch (Exception e)
		{
			// Blanking all three texts keeps a recycled view from showing the previous process's
			// details.
			e.printStackTrace ();
			pName.setText ("");
			caption.setText ("");
		    details.setText ("");
		}
	    
	    // Integer division makes this true only for odd positions: 3/2*2 is 2, so row 3 is dark
	    // gray, while 4/2*2 is 4, so row 4 is black.
	    if ((groupPosition/2 *2 != groupPosition))
        {
			ret.setBackgroundColor(Color.DKGRAY);
        }
        else
        {
		    ret.setBackgroundColor(Color.BLACK);
        }
	    
		return ret;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return items.get (groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		return items.size ();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		View ret = convertView;
	    if (convertView == null) 
	    {
	    	ret = host.getActivity ().getLayoutInflater().inflate(R.layout.proc_item, parent, false);
	    }
	    ImageView img = (ImageView) ret.findViewById (R.id.img_proc_icon);
	    TextView procName = (TextView) ret.findViewById (R.id.txt_proc_name);
	    TextView mem = (TextView) ret.findViewById (R.id.txt_mem);
	    TextView cpu = (TextView) ret.findViewById (R.id.txt_cpu);
	    // Looked up in the host's root view, not in the row, so every group view rewrites the same
	    // overall load text.
	    TextView load = (TextView)host.rootView.findViewById (R.id.cpuload);
	    
		try
		{
			ProcessEntry rpi  = (ProcessEntry) items.get(groupPosition);
			// Falls back to the process name when the entry has no label.
			procName.setText (rpi.label == null ? rpi.info.processName : rpi.label);
			procName.setTypeface (Typeface.DEFAULT,Typeface.NORMAL);
			
			img.setImageDrawable (rpi.icon);
			
			mem.setText (rpi.memory);
			
			// A previous time of 0 marks the first sample, which shows no CPU use instead of the
			// whole accumulated time.
			long delta = (rpi.previousCpuTime == 0)? 0:(rpi.cpuTime - rpi.previousCpuTime);

			// Share of the host's total CPU delta: a delta of 50 against a total of 200 gives 25;
			// a zero total gives 0 to avoid division by zero.
			long per = (host.totalCpuDelta == 0)? 0 : ((delta *100)/host.totalCpuDelta);
			// Clamps the share to the range 0 to 100.
			per = per < 0? 0 : per > 100? 100 : per;
			
			cpu.setText (String.valueOf (per));
			load.setText (host.cpuLoad + "%");
		}
		catch (Exception e)
		{
			// Clears every field, including the shared load text, when the entry cannot be read.
			procName.setText ("");
			img.setImageDrawable (null);
			mem.setText ("");
			cpu.setText ("");
			load.setText ("");
		}
	    
	    if ((groupPosition/2 *2 != groupPosition))
        {
			ret.setBackgroundColor(Color.DKGRAY);
        }
        else
        {
		    ret.setBackgroundColor(Color.BLACK);
        }

		return ret;
	}

	@Override
	public boolean hasStableIds() 
	{
		// Ids are plain positions, which change when items changes, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Child rows are not selectable; their two buttons take the clicks.
		return false;
	}
}
