/*
 * Feeds an ExpandableListView with an optional category group followed by card groups, where each
 * card row shows the card's learning state. When the category header list is empty, group
 * positions map straight onto the card header list. Otherwise position 0 is the first category
 * header and every later position p maps to card header p - 1. getGroup, getChild and
 * getChildrenCount all apply this same mapping, and getChildView and getChildType pick the row
 * layout by it, so these must change together. The two header lists are kept as given and read
 * again on each call.
 */
package com.evnofen.amemorize.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.amemorize.R;
import com.evnofen.amemorize.helper.CardHeaderInfoHelper;
import com.evnofen.amemorize.helper.CatHeaderInfoHelper;
import com.evnofen.amemorize.helper.FontHelper;
import com.evnofen.amemorize.model.Card;
import com.evnofen.amemorize.model.Category;

import java.util.ArrayList;
import java.util.Date;

public class MyListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<CardHeaderInfoHelper> cardList;
	private ArrayList<CatHeaderInfoHelper> categoryList;

	public MyListAdapter(Context context, ArrayList<CardHeaderInfoHelper> cList, ArrayList<CatHeaderInfoHelper> catList) {
		setContext(context);
		setCardList(cList);
		setCategoryList(catList);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// With no category header, group p is card header p, so group 1, child 2 returns
		// cardList.get(1).getCardList().get(2).
		if (categoryList.size() == 0)
			return cardList.get(groupPosition).getCardList().get(childPosititon);
		else {
			// With a category header, group 0 yields a Category from the first category header,
			// while group 2, child 0 yields the first card of cardList.get(1).
			if (groupPosition == 0)
				return categoryList.get(groupPosition).getCatList().get(childPosititon);
			else
				return cardList.get(groupPosition - 1).getCardList().get(childPosititon);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions, so two children in different groups can share an id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (categoryList.size() == 0)
			return getCardView(groupPosition, childPosition, isLastChild, convertView, parent);
		else {
			if (groupPosition == 0)
				return getCatView(groupPosition, childPosition, isLastChild, convertView, parent);
			else
				// getChild already skips the category group
				return getCardView(groupPosition, childPosition, isLastChild, convertView, parent);
		}
	}
	
	public View getCardView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		// The cast holds because only card groups are routed here. A recycled convertView is
		// always a card row, since getChildType gives card rows type 0 and category rows type 1.
		final Card card = (Card) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_card_list_row, null);
		}
		TextView frontside = (TextView) convertView.findViewById(R.id.card_list_row_frontside);
		CharSequence chSF = card.getFrontside().trim();
		frontside.setText(chSF);
		frontside.setTypeface(FontHelper.getRobotoBold(context));
		TextView cardState = (TextView) convertView.findViewById(R.id.card_state_tv);
		ImageView imCardState = (ImageView) convertView.findViewById(R.id.card_state_im);
		Date expiredDate = card.getDateExpired();
		Date nowDate = new Date();
		CharSequence chSCS;	
		// Deck 0 is tested first, so a card never put in a deck shows as not learned whatever its
		// expiry date. Otherwise a card whose expiry time has passed gets half a star and the rest
		// a full star.
		if (card.getDeckNumber() == 0){
			chSCS = context.getResources().getText(R.string.card_list_row_state_not_learned);
			imCardState.setImageResource(R.drawable.star_empty);
		}else if (nowDate.after(expiredDate)){
			chSCS = context.getResources().getText(R.string.card_list_row_state_expired);
			imCardState.setImageResource(R.drawable.star_half_full);
		}else{
			chSCS = context.getResources().getText(R.string.card_list_row_state_learned);
			imCardState.setImageResource(R.drawable.star_full);
		}
		cardState.setText(chSCS);
		return convertView;
	}
	
	public View getCatView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		// Reached only for group 0 when a category header exists, which is why the child is a
		// Category.
		final Category category = (Category) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_category_list_row, null);
		}
		TextView categoryName = (TextView) convertView.findViewById(R.id.cat_list_row_name);
		CharSequence chSCN = category.getCategoryName().trim();
		categoryName.setText(chSCN);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Must agree with getChild, since the list asks for children 0 to this count minus one.
		if (categoryList.size() == 0)
			return cardList.get(groupPosition).getCardList().size();
		else {
			if (groupPosition == 0)
				return categoryList.get(groupPosition).getCatList().size();
			else
				return cardList.get(groupPosition - 1).getCardList().size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (categoryList.size() == 0)
			return cardList.get(groupPosition);
		else {
			if (groupPosition == 0)
				return categoryList.get(groupPosition);
			else
				return cardList.get(groupPosition - 1);
		}
	}

	@Override
	public int getGroupCount() {
		// One group per header in both lists; for example one category header and three card
		// headers give four groups, with positions 1 to 3 mapping to card headers 0 to 2.
		return cardList.size() + categoryList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_group_list, null);
		}
		TextView heading = (TextView) convertView.findViewById(R.id.group_list_view_title);
		if (categoryList.size() == 0) {
			CardHeaderInfoHelper cardHeaderInfo = (CardHeaderInfoHelper) getGroup(groupPosition);
			// The heading takes its deck number from the group's first card, so it relies on the
			// group holding at least one card; the bracket shows the group's card total, for
			// example "Deck 2 (15)".
			Card card = (Card) getChild(groupPosition, 0);
			CharSequence chS = "Deck " + card.getDeckNumber() + " (" + cardHeaderInfo.getCardList().size() + ")";
			heading.setText(chS);
			heading.setTypeface(FontHelper.getRobotoBold(context));
		} else {
			if (groupPosition == 0) {
				CatHeaderInfoHelper catHeaderInfo = (CatHeaderInfoHelper) getGroup(groupPosition);
				// The bracket counts the categories held by the first category header.
				CharSequence chS = "Category" + " (" + catHeaderInfo.getCatList().size() + ")";
				heading.setText(chS);
				heading.setTypeface(FontHelper.getRobotoBold(context));
			} else {
				CardHeaderInfoHelper cardHeaderInfo = (CardHeaderInfoHelper) getGroup(groupPosition);
				Card card = (Card) getChild(groupPosition, 0);
				CharSequence chS = "Deck " + card.getDeckNumber() + " (" + cardHeaderInfo.getCardList().size() + ")";
				heading.setText(chS);
				heading.setTypeface(FontHelper.getRobotoBold(context));
			}
		}
		return convertView;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Category rows get type 1 and card rows type 0, matching the two types declared above, so
		// a row is only ever recycled into a view of its own layout.
		return (categoryList.size() != 0 && groupPosition == 0) ? 1 : 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ArrayList<CardHeaderInfoHelper> getCardList() {
		return cardList;
	}

	public void setCardList(ArrayList<CardHeaderInfoHelper> cList) {
		this.cardList = cList;
	}

	public ArrayList<CatHeaderInfoHelper> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<CatHeaderInfoHelper> catList) {
		this.categoryList = catList;
	}

}
