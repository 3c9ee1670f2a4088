/*
 * Backs a two-level expandable list. Group rows are RankItem objects in groups, and each group's
 * children are the RankItem list stored in childrenMap under that group's getRank() value as an
 * Integer. Both child methods look that list up, so every group's rank needs an entry in the map.
 * Rows are plain TextViews built in code and reused through convertView.
 */
package com.galmeto.meshow.main.mynamecard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.model.RankItem;

import java.util.ArrayList;
import java.util.HashMap;

final class CityListAdapter
  extends BaseExpandableListAdapter
{
  /**
   * Keyed by Integer rank; each value is an ArrayList of RankItem child rows.
   */
  private HashMap childrenMap;
  private ArrayList groups = new ArrayList();
  
  private CitySetter setter;

  
  public CityListAdapter(CitySetter creator)
  {
	  setter=creator;
  }
  
  /**
   * A null group list is ignored and the previous data stays; the children map is stored as given,
   * by reference.
   */
  final void setData(ArrayList aGroups, HashMap aChildren)
  {
    if (aGroups != null)
    {
      this.groups = aGroups;
      this.childrenMap = aChildren;
    }
  }
  
  /**
   * Because setData keeps the caller's collections, clearing them here also empties them for the
   * caller. Both fields are then null, so setData must run again before the list asks for counts
   * or rows.
   */
  final void clear()
  {
    if (this.groups != null) {
      this.groups.clear();
    }
    this.groups = null;
    if (this.childrenMap != null) {
      this.childrenMap.clear();
    }
    this.childrenMap = null;
  }
  
  public final Object getChild(int groupPosition, int childPosition)
  {
    RankItem rank = (RankItem)this.groups.get(groupPosition);
    int key = rank.getRank();
    return ((ArrayList)this.childrenMap.get(Integer.valueOf(key))).get(childPosition);
  }
  
  public final long getChildId(int groupPosition, int childPosition)
  {
    return childPosition;
  }
  
  public final int getChildrenCount(int groupPosition)
  {
    RankItem pBean = (RankItem)this.groups.get(groupPosition);
    int rank = pBean.getRank();
    return ((ArrayList)this.childrenMap.get(Integer.valueOf(rank))).size();
  }
  
  private TextView createTextView(boolean isItem)
  {
    // Row height is a fixed 100 pixels, not scaled, while the left padding is scaled by density:
    // with density 2, children get 80 px and bold group headers get 60 px.
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
    // setter serves as the Context for the new view.
    TextView tv = new TextView(setter);
    tv.setTextSize(14.0F);
    tv.setTextColor(Color.BLACK);
    tv.setLayoutParams(lp);
    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    if (isItem)
    {
      tv.setPadding((int)(40.0F * AppConfig.density), 0, 0, 0);
    }
    else
    {
      tv.setTypeface(Typeface.DEFAULT_BOLD);
      tv.setPadding((int)(30.0F * AppConfig.density), 0, 0, 0);
    }
    return tv;
  }
  
  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = createTextView(true);
    }
    RankItem pBean = (RankItem)getChild(groupPosition, childPosition);
    // The row's RankItem is kept as its tag, so code that holds only the view can reach the chosen
    // item.
    convertView.setTag(pBean);
    ((TextView)convertView).setText(pBean.getName());
    
    return convertView;
  }
  
  public final Object getGroup(int groupPosition)
  {
    return this.groups.get(groupPosition);
  }
  
  public final int getGroupCount()
  {
    return this.groups.size();
  }
  
  public final long getGroupId(int groupPosition)
  {
    return groupPosition;
  }
  
  public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = createTextView(false);
    }
    ((TextView)convertView).setText(((RankItem)getGroup(groupPosition)).getName());
    
    return convertView;
  }
  
  public final boolean hasStableIds()
  {
    return true;
  }
  
  public final boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }
}
