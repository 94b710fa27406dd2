/*
 * Builds an expandable list of system information sections from the fragment's arrays. Each group
 * shows its title rendered as HTML, and its child shows that section's HTML content. Groups 10 and
 * 12 get a visible button wired to the fragment's camera and OpenGL listeners, while every other
 * child hides it. Rows alternate between dark gray and black by position, and each time a child is
 * drawn an analytics event named after its section is logged.
 */
package com.synotra.asipro.applist;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.synotra.asipro.R;
import com.flurry.android.FlurryAgent;

/**
 * Adapter with one child per group. The fragment's titles, sectionNames and contents are
 * indexed in parallel, so the detail arrays need at least as many entries as titles.
 */
public class SystemInfoAdapter extends BaseExpandableListAdapter
{
  final SystemInfoFragment fragment;
  
  public SystemInfoAdapter(SystemInfoFragment systemInfoFragment)
  {
    super();
    fragment = systemInfoFragment;
  }
  
  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    return fragment.contents[groupPosition];
  }
  
  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    // A group has only one child, so one id serves for all children.
    return 0;
  }
  
  @Override
  public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    // Runs on every bind, not only the first time a group is expanded, so scrolling can log the
    // same section more than once.
    FlurryAgent.logEvent("Infos: " + fragment.sectionNames[groupPosition]);
    
    if (convertView == null)
    {
      convertView = fragment.getLayoutInflater(null).inflate(R.layout.syst_details, parent, false);
    }
    
    TextView textView = (TextView)convertView.findViewById(R.id.systDetails);
    textView.setText(Html.fromHtml(fragment.contents[groupPosition]));
    
    Button button = (Button)convertView.findViewById(R.id.retrieveinfosbutton);
    
    // Views are recycled, so every position must set the button's visibility; without the default
    // case, a reused view could show a button wired for another section.
    switch (groupPosition)
    {
      case 10:
      {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(fragment.cameraListener);
        
        break;
      }
      
      case 12:
      {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(fragment.openGlListener);
        
        break;
      }
      
      default:
      {
        button.setVisibility(View.GONE);
        
        break;
      }
    }
    
    // groupPosition/2*2 drops the remainder, so it differs only for odd positions: 5/2*2 is 4, so
    // 5 gets dark gray, while 4 gets black.
    if (groupPosition/2*2 != groupPosition)
    {
      convertView.setBackgroundColor(Color.DKGRAY);
    }
    
    else
    {
      convertView.setBackgroundColor(Color.BLACK);
    }
    
    return convertView;
  }
  
  @Override
  public int getChildrenCount(int groupPosition)
  {
    return 1;
  }
  
  @Override
  public Object getGroup(int groupPosition)
  {
    return fragment.titles[groupPosition];
  }
  
  @Override
  public int getGroupCount()
  {
    return fragment.titles.length;
  }
  
  @Override
  public long getGroupId(int groupPosition)
  {
    // Ids are positions, which match hasStableIds only while titles keeps its order.
    return groupPosition;
  }
  
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      convertView = fragment.getLayoutInflater(null).inflate(R.layout.syst_groups, parent, false);
    }
    
    TextView textView = (TextView)convertView.findViewById(R.id.systGroups);
    textView.setText(Html.fromHtml(fragment.titles[groupPosition]));
    
    if (groupPosition/2*2 != groupPosition)
    {
      convertView.setBackgroundColor(Color.DKGRAY);
    }
    
    else
    {
      convertView.setBackgroundColor(Color.BLACK);
    }
    
    return convertView;
  }
  
  @Override
  public boolean hasStableIds()
  {
    return true;
  }
  
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }
}
