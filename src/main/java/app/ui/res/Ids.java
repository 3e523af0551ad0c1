/*
 * Binds names to fixed int constants, each a compile-time constant copied into any class that
 * reads it, so edits here reach callers only after those callers recompile. No two constants share
 * a value, and all of them lie between 2131296299 and 2131297345, above every value in Dimens.
 * Both classes hand out plain ints, so the compiler cannot stop an Ids constant from being passed
 * where a Dimens one is expected; the two ranges are the only way to tell them apart.
 */
package app.ui.res;

public final class Ids {

    /**
     * Related names are not grouped by value: cv_feed is 2131296461 while tv_feed_title is
     * 2131297201, so neighbours of a feed constant cannot be found by scanning nearby values.
     */
    public static final int cv_feed = 2131296461;

    public static final int cv_job = 2131296462;

    public static final int cl_feed = 2131296431;

    public static final int iv_feed_image = 2131296620;

    /**
     * The six tv_feed_ constants fill 2131297197 to 2131297202 in name order: dislike 197, like
     * 198, message 199, time 200, title 201 and unread 202, each after 2131297. The declaration
     * order above differs.
     */
    public static final int tv_feed_time = 2131297200;

    public static final int tv_feed_title = 2131297201;

    public static final int tv_feed_like = 2131297198;

    public static final int tv_feed_dislike = 2131297197;

    public static final int tv_feed_message = 2131297199;

    public static final int tv_feed_unread = 2131297202;

    public static final int hsv_quick_response = 2131296568;

    /**
     * sendButton and inputBox use mixed case, unlike the prefixed names around them, and Java
     * names are case-sensitive, so they must be written exactly as spelled.
     */
    public static final int sendButton = 2131297073;

    public static final int inputBox = 2131296589;

    public static final int ll_actual = 2131296680;

    public static final int cl_top_card_view = 2131296433;

    public static final int btn_detail = 2131296384;

    public static final int btn_share = 2131296395;

    public static final int chatContainer = 2131296417;

    public static final int dateLabelText = 2131296466;

    /**
     * messageView through message_user_name take 2131296822 to 2131296826 in a row. messageView
     * comes first, which matches ASCII order, where 'V' sorts before '_'.
     */
    public static final int messageView = 2131296822;

    public static final int message_link = 2131296823;

    public static final int message_picture = 2131296824;

    public static final int message_text = 2131296825;

    public static final int message_user_name = 2131296826;

    public static final int optionButton = 2131296888;

    public static final int optionButtonContainer = 2131296889;

    public static final int mainMessageContainer = 2131296810;

    /**
     * statusContainer (2131297110) and status_icon_image_view (2131297112) are split by
     * status_bar_latest_event_content (2131297111), which is declared much further down.
     */
    public static final int statusContainer = 2131297110;

    public static final int status_icon_image_view = 2131297112;

    public static final int status_text_view = 2131297113;

    public static final int timeLabelText = 2131297155;

    public static final int userIconContainer = 2131297300;

    public static final int user_icon = 2131297301;

    public static final int usernameContainer = 2131297302;

    public static final int tv_chat_job_name = 2131297183;

    public static final int tv_chat_job_description = 2131297182;

    /**
     * tv_option_A to tv_option_D hold 2131297217 to 2131297220 in letter order, so tv_option_A + i
     * covers i from 0 to 3. For example, i = 2 gives 2131297219, which is tv_option_C.
     */
    public static final int tv_option_A = 2131297217;

    public static final int tv_option_B = 2131297218;

    public static final int tv_option_C = 2131297219;

    public static final int tv_option_D = 2131297220;

    /**
     * text (2131297135) and text2 (2131297137) are not adjacent, and textSpacerNoButtons and
     * textSpacerNoTitle follow at 2131297140 and 2131297141.
     */
    public static final int text = 2131297135;

    /**
     * From here to the end the constants appear in ascending value order, starting with action0,
     * which holds 2131296299, the lowest value in the class.
     */
    public static final int action0 = 2131296299;

    public static final int action_bar = 2131296300;

    public static final int action_bar_activity_content = 2131296301;

    public static final int action_bar_container = 2131296302;

    public static final int action_bar_root = 2131296303;

    public static final int action_bar_spinner = 2131296304;

    public static final int action_bar_subtitle = 2131296305;

    public static final int action_bar_title = 2131296306;

    public static final int action_container = 2131296307;

    public static final int action_context_bar = 2131296308;

    public static final int action_divider = 2131296309;

    public static final int action_image = 2131296318;

    public static final int action_menu_divider = 2131296319;

    public static final int action_menu_presenter = 2131296320;

    public static final int action_mode_bar = 2131296321;

    public static final int action_mode_bar_stub = 2131296322;

    public static final int action_mode_close_button = 2131296323;

    public static final int action_text = 2131296328;

    public static final int actions = 2131296329;

    public static final int activity_chooser_view_content = 2131296330;

    public static final int add = 2131296331;

    /**
     * Names such as add, end, left, none and top are plain ints and not enum values, so the type
     * does not stop comparing left with an unrelated view constant.
     */
    public static final int alertTitle = 2131296336;

    public static final int async = 2131296355;

    public static final int blocking = 2131296365;

    public static final int bottom = 2131296367;

    public static final int buttonPanel = 2131296398;

    public static final int cancel_action = 2131296404;

    public static final int checkbox = 2131296420;

    public static final int chronometer = 2131296425;

    public static final int content = 2131296450;

    public static final int contentPanel = 2131296451;

    public static final int custom = 2131296458;

    public static final int customPanel = 2131296459;

    public static final int decor_content_parent = 2131296468;

    public static final int default_activity_button = 2131296470;

    public static final int edit_query = 2131296495;

    public static final int end = 2131296507;

    public static final int end_padder = 2131296508;

    public static final int expand_activities_button = 2131296518;

    public static final int expanded_menu = 2131296519;

    public static final int forever = 2131296542;

    public static final int gone = 2131296554;

    public static final int group_divider = 2131296555;

    public static final int home = 2131296562;

    public static final int icon = 2131296574;

    public static final int icon_group = 2131296575;

    public static final int image = 2131296579;

    public static final int info = 2131296588;

    public static final int invisible = 2131296605;

    public static final int italic = 2131296608;

    public static final int left = 2131296647;

    public static final int line1 = 2131296657;

    public static final int line3 = 2131296658;

    public static final int listMode = 2131296660;

    public static final int list_item = 2131296661;

    public static final int media_actions = 2131296817;

    /**
     * message (2131296821) is one below messageView (2131296822); the names differ only by their
     * suffix, so mixing them up still compiles.
     */
    public static final int message = 2131296821;

    public static final int multiply = 2131296865;

    public static final int none = 2131296878;

    public static final int normal = 2131296879;

    public static final int notification_background = 2131296880;

    public static final int notification_main_column = 2131296881;

    public static final int notification_main_column_container = 2131296882;

    public static final int packed = 2131296895;

    public static final int parent = 2131296897;

    public static final int parentPanel = 2131296898;

    public static final int percent = 2131296907;

    public static final int progress_circular = 2131296923;

    public static final int progress_horizontal = 2131296924;

    public static final int radio = 2131296927;

    public static final int right = 2131296949;

    public static final int right_icon = 2131296951;

    public static final int right_side = 2131296952;

    public static final int screen = 2131297041;

    public static final int scrollIndicatorDown = 2131297043;

    public static final int scrollIndicatorUp = 2131297044;

    public static final int scrollView = 2131297045;

    /**
     * The search_ constants form an unbroken run of ten values, 2131297060 to 2131297069, followed
     * directly by select_dialog_listview at 2131297070.
     */
    public static final int search_badge = 2131297060;

    public static final int search_bar = 2131297061;

    public static final int search_button = 2131297062;

    public static final int search_close_btn = 2131297063;

    public static final int search_edit_frame = 2131297064;

    public static final int search_go_btn = 2131297065;

    public static final int search_mag_icon = 2131297066;

    public static final int search_plate = 2131297067;

    public static final int search_src_text = 2131297068;

    public static final int search_voice_btn = 2131297069;

    public static final int select_dialog_listview = 2131297070;

    public static final int shortcut = 2131297080;

    public static final int spacer = 2131297099;

    public static final int split_action_bar = 2131297101;

    public static final int spread = 2131297102;

    public static final int spread_inside = 2131297103;

    public static final int src_atop = 2131297104;

    public static final int src_in = 2131297105;

    public static final int src_over = 2131297106;

    public static final int start = 2131297108;

    public static final int status_bar_latest_event_content = 2131297111;

    public static final int submenuarrow = 2131297116;

    public static final int submit_area = 2131297117;

    public static final int tabMode = 2131297120;

    public static final int tag_transition_group = 2131297126;

    public static final int tag_unhandled_key_event_manager = 2131297128;

    public static final int tag_unhandled_key_listeners = 2131297129;

    public static final int text2 = 2131297137;

    public static final int textSpacerNoButtons = 2131297140;

    public static final int textSpacerNoTitle = 2131297141;

    /**
     * time (2131297154), timeLabelText (2131297155, declared far above) and title (2131297156) are
     * adjacent values.
     */
    public static final int time = 2131297154;

    public static final int title = 2131297156;

    public static final int titleDividerNoCustom = 2131297158;

    public static final int title_template = 2131297159;

    public static final int top = 2131297167;

    public static final int topPanel = 2131297168;

    public static final int uniform = 2131297295;

    public static final int up = 2131297297;

    /**
     * wrap and wrap_content close the class at 2131297344 and 2131297345, the highest values in
     * either class.
     */
    public static final int wrap = 2131297344;

    public static final int wrap_content = 2131297345;
}
