/*
 * Builds an expandable list of platform release notes from two string-array resources and a fixed
 * icon table. Titles are stored in pairs: entry 2n is group n's title and entry 2n+1 its subtitle,
 * while details and icons are indexed by the group number directly. The group count comes from the
 * details array, so every group is filled only when titles holds twice as many entries as details
 * and icons holds at least as many.
 */
package com.synotra.asipro.applist;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotra.asipro.R;

public class WikiAdapter extends BaseExpandableListAdapter
{
  final String[] groupDetails;
  final int[] groupIcons;
  final String[] groupTitles;
  final WikiDroidFragment parent;
  
  public WikiAdapter(WikiDroidFragment wikiDroidFragment)
  {
    super();
    parent = wikiDroidFragment;
    groupTitles = parent.getResources().getStringArray(R.array.wiki_groups_array);
    groupDetails = parent.getResources().getStringArray(R.array.wiki_details_array);
    // One icon per group, in group order; its 19 entries cover groups 0 to 18.
    groupIcons = new int[] {
        R.drawable.kitkat,
        R.drawable.jellybean,
        R.drawable.jellybean,
        R.drawable.jellybean,
        R.drawable.ics,
        R.drawable.ics,
        R.drawable.honey,
        R.drawable.honey,
        R.drawable.honey,
        R.drawable.ginger,
        R.drawable.ginger,
        R.drawable.froyo,
        R.drawable.eclair,
        R.drawable.eclair,
        R.drawable.eclair,
        R.drawable.donut,
        R.drawable.cupcake,
        R.drawable.android,
        R.drawable.android,
    };
  }
  
  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    return groupDetails[groupPosition];
  }
  
  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    return childPosition;
  }
  
  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView)
  {
    if (convertView == null)
    {
      convertView = parent.getActivity().getLayoutInflater().inflate(R.layout.wiki_details, parentView, false);
    }
    
    ((TextView)convertView.findViewById(R.id.wiki_detail)).setText(Html.fromHtml(groupDetails[groupPosition]));
    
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
    // Returns only the title half of the pair, so group 3 gives entry 6.
    return groupTitles[groupPosition * 2];
  }
  
  @Override
  public int getGroupCount()
  {
    // Details hold one entry per group, while titles hold two, so the count comes from details.
    return groupDetails.length;
  }
  
  @Override
  public long getGroupId(int groupPosition)
  {
    return groupPosition;
  }
  
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView)
  {
    if (convertView == null)
    {
      convertView = parent.getActivity().getLayoutInflater().inflate(R.layout.wiki_group, parentView, false);
    }

    // When 2n is past the end of titles, nothing is set, so a recycled view keeps the text and
    // icon it last showed.
    if (groupPosition * 2 < groupTitles.length)
    {
      ((TextView)convertView.findViewById(R.id.wiki_group_title)).setText(Html.fromHtml(groupTitles[groupPosition * 2]));
      ((TextView)convertView.findViewById(R.id.wiki_group_subtitle)).setText(Html.fromHtml(groupTitles[groupPosition * 2 + 1]));
      ((ImageView)convertView.findViewById(R.id.wiki_group_icon)).setImageResource(groupIcons[groupPosition]);
    }
    
    return convertView;
  }
  
  @Override
  public boolean hasStableIds()
  {
    return false;
  }
  
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return false;
  }
}
