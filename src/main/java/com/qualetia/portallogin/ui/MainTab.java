/*
 * Lists the main screen's tabs. Each constant holds a position index, a title string resource, an
 * icon drawable resource and the Fragment class to show. MainActivity loops over values() in
 * declaration order to add one tab per constant, so reordering the constants reorders the tabs.
 */
package com.qualetia.portallogin.ui;

import com.qualetia.portallogin.R;
import com.qualetia.portallogin.fragment.BroadFragment;
import com.qualetia.portallogin.fragment.HomeFragment;
import com.qualetia.portallogin.fragment.MoreFragment;

/**
 * app 主界面的几个 Tab 简介
 */
public enum MainTab {

	/**
	 * The index values 0 to 3 follow declaration order. NOTICE and ME both show MoreFragment.
	 */
	HOME(0, R.string.main_home, R.drawable.tab_icon_logon, HomeFragment.class),
    TICKET(1, R.string.main_diag, R.drawable.tab_icon_diag, BroadFragment.class),
    NOTICE(2, R.string.main_speed, R.drawable.tab_icon_speed, MoreFragment.class),
    ME(3, R.string.main_more, R.drawable.tab_icon_more, MoreFragment.class);

    /**
     * fragment 位置索引
     */
	private int index;

    /**
     * tab 显示内容的标题
     */
	private int titleResId;

    /**
     * tab 显示内容的图片
     */
	private int iconResId;

    /**
     * tab 显示内容的fragment对应的Class引用
     */
    private Class<?> fragmentClass;


	MainTab(int index, int titleResId, int iconResId, Class<?> fragment) {
		this.index = index;
		this.titleResId = titleResId;
		this.iconResId = iconResId;
		this.fragmentClass = fragment;
	}


	public int getIndex() {
		return index;
	}

	/**
	 * Enum constants exist once per process, so a setter here changes that tab for every later
	 * reader, including tab building in MainActivity.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(Class<?> fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

}
