package com.manuelpeinado.multichoiceadapter;

public final class R {
	private R() {}
	
	public static final class styleable {
		public static final int MultiChoiceAdapter_itemClickInActionMode = 0;
		public static final int[] MultiChoiceAdapter = { 2130968756 };
		
		public static final int CheckableImageView_android_foreground = 0;
		public static final int[] CheckableImageView = { 16843017 };
		
		private styleable() {}
	}
	
	public static final class style {
		public static final int	MultiChoiceAdapter_DefaultCheckableImageViewStyle = 2131689664;
		public static final int	MultiChoiceAdapter_DefaultSelectedItemStyle = 2131689665;
		
		private style() {}
	}
	
	public static final class plurals {
		public static final int	selected_items = 2131558400;
		
		private plurals() {}
	}
	
	public static final class layout {
		public static final int	mca__simple_list_item_checkable_1 = 2131427375;
		public static final int	mca__simple_list_item_checkable_2 = 2131427376;
		
		private layout() {}
	}
	
	public static final class id {
		public static final int	openItem = 2131296400;
		public static final int	selectItem = 2131296430;
		
		private id() {}
	}
	
	public static final class drawable {
		public static final int	mca__gallery_selector = 2131230878;
		public static final int	mca__grid_item_fg_pressed = 2131230879;
		public static final int	mca__list_item_selector = 2131230880;
		
		private drawable() {}
	}
	
	public static final class dimen {
		public static final int	mca__listPreferredItemPaddingLeft = 2131165302;
		private dimen() {}
	}
	
	public static final class color {
		public static final int	mca__holo_blue_light = 2131099755;
		public static final int	mca__holo_blue_light_transparent = 2131099756;
		public static final int	mca__list_item_bg_checked = 2131099757;
		public static final int	mca__list_item_bg_normal = 2131099758;
		public static final int	mca__list_item_bg_pressed = 2131099759;
		
		private color() {}
	}
	
	public static final class attr {
		public static final int checkableImageViewStyle = 2130968660;
		public static final int multiChoiceAdapterStyle = 2130968789;
		public static final int itemClickInActionMode = 2130968756;
		
		private attr() {}
	}
}
