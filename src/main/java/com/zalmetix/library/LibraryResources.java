/*
 * Republishes resource ids from the app's generated R class under fixed names, so library code
 * reads its ids from this one class rather than from the app's package. Each nested class holds
 * one kind of resource, and each field copies the R field it names. The lower-case classes id,
 * layout and drawable follow R's own nested class names and sit beside the upper-case groups, and
 * icon and title appear in both IdResources and id. If an R entry named here is removed, this
 * class stops compiling.
 */
package com.zalmetix.library;

import com.hp.cm.student.R;

/**
 * The library's resource ids. Each field is the app R field of the same name.
 */
public final class LibraryResources
{
    /**
     * View ids copied from R.id. Renaming an id in the resources means renaming the R reference
     * here as well, or this class no longer compiles.
     */
    public static final class IdResources
    {
        public static final int actionBar = R.id.actionBar;
        public static final int dismiss = R.id.dismiss;
        public static final int divider = R.id.divider;
        public static final int drawer = R.id.drawer;
        public static final int dropdownListView = R.id.dropdownListView;
        public static final int dualPane = R.id.dualPane;
        public static final int fileIcon = R.id.fileIcon;
        public static final int filemodified = R.id.filemodified;
        public static final int filename = R.id.filename;
        public static final int filesize = R.id.filesize;
        public static final int header = R.id.header;
        public static final int horizontalSeekBar = R.id.horizontalSeekBar;
        public static final int horizontalSeekbarContainer = R.id.horizontalSeekbarContainer;
        /**
         * Holds the same value as id.icon further down, since both copy R.id.icon.
         */
        public static final int icon = R.id.icon;
        public static final int iconContainer = R.id.iconContainer;
        public static final int iconView = R.id.iconView;
        public static final int image = R.id.image;
        public static final int list_item_image = R.id.list_item_image;
        public static final int list_item_text = R.id.list_item_text;
        public static final int listContainer = R.id.listContainer;
        public static final int listView = R.id.listView;
        public static final int mainmenuPanel = R.id.mainmenuPanel;
        public static final int menuPane = R.id.menuPane;
        public static final int message = R.id.message;
        public static final int overflowPanel = R.id.overflowPanel;
        public static final int pane = R.id.pane;
        public static final int panelContent = R.id.panelContent;
        public static final int panelHandle = R.id.panelHandle;
        public static final int resultsGrid = R.id.resultsGrid;
        public static final int rightSpacer = R.id.rightSpacer;
        public static final int seekBar = R.id.seekBar;
        public static final int sender = R.id.sender;
        public static final int singlePane = R.id.singlePane;
        public static final int spacer = R.id.spacer;
        public static final int subtext = R.id.subtext;
        public static final int text = R.id.text;
        public static final int thumbnailContainer = R.id.thumbnailContainer;
        public static final int thumbnailsDropdownContainer = R.id.thumbnailsDropdownContainer;
        public static final int thumbnailView = R.id.thumbnailView;
        public static final int tick = R.id.tick;
        /**
         * Holds the same value as id.title, since both copy R.id.title.
         */
        public static final int title = R.id.title;
        public static final int verticalSeekbarContainer = R.id.verticalSeekbarContainer;
    }

    /**
     * Layout ids copied from R.layout. Each value is only an id: the layout itself is read when it
     * is inflated.
     */
    public static final class LayoutResources
    {
        public static final int component_view_actionbar_dropdown = R.layout.component_view_actionbar_dropdown;
        public static final int container_dualpane = R.layout.container_dualpane;
        public static final int container_singlepane = R.layout.container_singlepane;
        public static final int fragment_content = R.layout.fragment_content;
        public static final int fragment_search_results = R.layout.fragment_search_results;
        public static final int fragment_search_results_dropdown_overlay = R.layout.fragment_search_results_dropdown_overlay;
        public static final int list_item_activity_launcher = R.layout.list_item_activity_launcher;
        public static final int list_item_chat_message = R.layout.list_item_chat_message;
        public static final int listitem_file_detail = R.layout.listitem_file_detail;
        public static final int listitem_file_icon = R.layout.listitem_file_icon;
        public static final int listitem_file_thumb = R.layout.listitem_file_thumb;
        public static final int listitem_inbox = R.layout.listitem_inbox;
        public static final int listitem_netsupport_dropdown_item = R.layout.listitem_netsupport_dropdown_item;
        public static final int listitem_overflowitem = R.layout.listitem_overflowitem;
    }

    /**
     * Drawable ids copied from R.drawable. Each value is only an id, so the Drawable still has to
     * be loaded through Resources or set on a view by id.
     */
    public static final class DrawableResources
    {
        public static final int emo_im_angel = R.drawable.emo_im_angel;
        public static final int emo_im_cool = R.drawable.emo_im_cool;
        public static final int emo_im_crying = R.drawable.emo_im_crying;
        public static final int emo_im_embarrassed = R.drawable.emo_im_embarrassed;
        public static final int emo_im_foot_in_mouth = R.drawable.emo_im_foot_in_mouth;
        public static final int emo_im_happy = R.drawable.emo_im_happy;
        public static final int emo_im_kissing = R.drawable.emo_im_kissing;
        public static final int emo_im_laughing = R.drawable.emo_im_laughing;
        public static final int emo_im_money_mouth = R.drawable.emo_im_money_mouth;
        public static final int emo_im_sad = R.drawable.emo_im_sad;
        public static final int emo_im_tongue_sticking_out = R.drawable.emo_im_tongue_sticking_out;
        public static final int emo_im_undecided = R.drawable.emo_im_undecided;
        public static final int emo_im_winking = R.drawable.emo_im_winking;
        public static final int emo_im_wtf = R.drawable.emo_im_wtf;
        public static final int emo_im_yelling = R.drawable.emo_im_yelling;
        public static final int ic_filetransfer_file_large = R.drawable.ic_filetransfer_file_large;
        public static final int ic_menu_viewtype_icons = R.drawable.ic_menu_viewtype_icons;
        public static final int ic_menu_viewtype_list = R.drawable.ic_menu_viewtype_list;
        public static final int ic_menu_viewtype_thumbnails = R.drawable.ic_menu_viewtype_thumbnails;
        public static final int ic_message_info = R.drawable.ic_message_info;
        public static final int ic_message_question = R.drawable.ic_message_question;
        public static final int ic_message_stop = R.drawable.ic_message_stop;
        public static final int ic_message_warning = R.drawable.ic_message_warning;
        public static final int shape_square_secondarydash_border = R.drawable.shape_square_secondarydash_border;
        public static final int shape_square_secondarysolid_border_transparentteriary_fill = R.drawable.shape_square_secondarysolid_border_transparentteriary_fill;
    }

    /**
     * Dimension ids, not sizes. Resolve them through Resources, for example with
     * getDimensionPixelSize, to get pixels for the current screen density.
     */
    public static final class DimenResources
    {
        public static final int actionbar_compat_width = R.dimen.actionbar_compat_width;
        public static final int columnWidth = R.dimen.columnWidth;
    }

    /**
     * A colour resource id, not an ARGB value. Passing it where a colour int is expected draws an
     * arbitrary colour, so resolve it through Resources first.
     */
    public static final class ColorResources
    {
        public static final int scrimColour = R.color.scrimColour;
    }

    /**
     * A string resource id. The text itself is read with getString on a Context or Resources.
     */
    public static final class StringResources
    {
        public static final int fileProvider = R.string.fileProvider;
    }

    /**
     * Ids of integer resources, not the integers themselves. Read the values with
     * Resources.getInteger.
     */
    public static final class IntegerResources
    {
        /**
         * This value is an id, so comparing it directly with a port number compares against the
         * id, not against the configured value.
         */
        public static final int maxPort = R.integer.maxPort;
        public static final int minPort = R.integer.minPort;
    }

    /**
     * Named after R.id itself and kept beside IdResources. Its icon and title fields hold the same
     * R values as the IdResources fields of those names, so either name reaches the same view.
     */
    public static final class id
    {
        public static final int checkable = R.id.checkable;
        public static final int embeddedTitle = R.id.embeddedTitle;
        public static final int icon = R.id.icon;
        public static final int iconContainerCenter = R.id.iconContainerCenter;
        public static final int iconContainerLeft = R.id.iconContainerLeft;
        public static final int iconContainerRight = R.id.iconContainerRight;
        public static final int iconSpinner = R.id.iconSpinner;
        public static final int label = R.id.label;
        /**
         * seperatorLeft and seperatorRight keep the spelling of their R fields, which have to
         * match the resource names exactly.
         */
        public static final int seperatorLeft = R.id.seperatorLeft;
        public static final int seperatorRight = R.id.seperatorRight;
        public static final int title = R.id.title;
    }

    /**
     * Named after R.layout and kept beside LayoutResources. Its two fields copy R.layout ids in
     * the same way.
     */
    public static final class layout
    {
        public static final int component_actionbar = R.layout.component_actionbar;
        public static final int component_actionbar_icon = R.layout.component_actionbar_icon;
    }

    /**
     * Named after R.drawable and kept beside DrawableResources, holding a single drawable id.
     */
    public static final class drawable
    {
        public static final int ic_menu_moreoverflow = R.drawable.ic_menu_moreoverflow;
    }
}
