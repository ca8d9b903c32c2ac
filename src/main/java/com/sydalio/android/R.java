package com.sydalio.android;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int sydalio_blue = 2131099711;
        public static final int sydalio_light_blue = 2131099712;
        public static final int sydalio_light_grey = 2131099713;
        public static final int sydalio_white = 2131099714;
        private color() {
        }
    }

    public static final class drawable {
        public static final int sydalio_spinner_selector = 2131230876;
        private drawable() {
        }
    }

    public static final class id {
        public static final int SYDALIO_CONTENT_STRINGID_KEY = 2131296257;
        public static final int SYDALIO_GLOBAL = 2131296258;
        public static final int SYDALIO_HINT_STRINGID_KEY = 2131296259;
        public static final int SYDALIO_IS_RECYCLERVIEW = 2131296260;
        public static final int SYDALIO_LOCALIZE = 2131296261;
        public static final int SYDALIO_MENU_TITLECONDENSED_STRINGID_KEY = 2131296262;
        public static final int SYDALIO_MENU_TITLE_STRINGID_KEY = 2131296263;
        public static final int SYDALIO_RECYCLERVIEWITEM_LOCALIZED = 2131296264;
        public static final int SYDALIO_TEXT_STRINGID_KEY = 2131296265;
        public static final int SYDALIO_UI_CHECK_IS_LOCALIZED = 2131296266;
        public static final int sydalio_branch_menu = 2131296552;
        public static final int sydalio_button_abort = 2131296553;
        public static final int sydalio_button_cancel = 2131296554;
        public static final int sydalio_button_cancel_branch = 2131296555;
        public static final int sydalio_button_cancel_capture = 2131296556;
        public static final int sydalio_button_cancel_issue = 2131296557;
        public static final int sydalio_button_change_branch = 2131296558;
        public static final int sydalio_button_close = 2131296559;
        public static final int sydalio_button_confirm_branch = 2131296560;
        public static final int sydalio_button_confirm_capture = 2131296561;
        public static final int sydalio_button_confirm_issue = 2131296562;
        public static final int sydalio_button_create_issue = 2131296563;
        public static final int sydalio_button_exit = 2131296564;
        public static final int sydalio_button_open_capture_screen_menu = 2131296565;
        public static final int sydalio_button_select_screen_name = 2131296566;
        public static final int sydalio_button_strings_tag = 2131296567;
        public static final int sydalio_button_upload = 2131296568;
        public static final int sydalio_capture_screenshot_overlay = 2131296569;
        public static final int sydalio_edit_text_description = 2131296570;
        public static final int sydalio_edit_text_tag = 2131296571;
        public static final int sydalio_edit_text_title = 2131296572;
        public static final int sydalio_layout_base = 2131296573;
        public static final int sydalio_password = 2131296574;
        public static final int sydalio_screen_name_edit_text = 2131296575;
        public static final int sydalio_spinner_branch_select = 2131296576;
        public static final int sydalio_spinner_screentag_select = 2131296577;
        public static final int draft_menu_branching_auto_complete_tv = 2131297009;
        public static final int draft_menu_branching_auto_complete_tv_text_input_layout = 2131297010;
        public static final int draft_mode_dialog_branch_section = 2131297011;
        public static final int enableDraftModeDialogConfirmationWillCloseInXSeconds = 2131297105;
        public static final int enable_draft_mode_confirmation_close_application_question = 2131297106;
        public static final int enable_draft_mode_dialog_action_abort = 2131297107;
        public static final int enable_draft_mode_dialog_action_ok = 2131297108;
        public static final int enable_draft_mode_dialog_confirmation_reopen_application = 2131297109;
        public static final int enable_draft_mode_dialog_desc = 2131297110;
        public static final int enable_draft_mode_dialog_note = 2131297111;
        public static final int enable_draft_mode_dialog_title = 2131297112;
        public static final int loadingText = 2131297527;
        public static final int progressBar1 = 2131298177;
        public static final int text_input_layout = 2131298551;
        private id() {
        }
    }

    public static final class layout {
        public static final int al_draft_mode_dialog_autocomplete_dropdown = 2131492998;
        public static final int al_enable_draft_mode_dialog = 2131492999;
        public static final int al_enable_draft_mode_dialog_confirmation = 2131493000;
        public static final int sydalio_issue_creation_overlay = 2131493010;
        public static final int sydalio_overlay_branch_menu = 2131493011;
        public static final int sydalio_overlay_capture_screenshot = 2131493012;
        public static final int sydalio_overlay_menu = 2131493013;
        public static final int sydalio_overlay_strings_tag = 2131493014;
        public static final int sydalio_spinner_dropdown_item = 2131493015;
        public static final int sydalio_spinner_item = 2131493016;
        public static final int loading = 2131493121;
        private layout() {
        }
    }

    public static final class string {
        public static final int ID_SYDALIO_DRAFTMENU_BRANCH_DIALOG_BODY = 2131820553;
        public static final int ID_SYDALIO_DRAFTMENU_BRANCH_DIALOG_CONFIRMATION_WILL_CLOSE_IN_X_SECONDS = 2131820554;
        public static final int ID_SYDALIO_DRAFTMENU_BRANCH_DIALOG_TITLE = 2131820555;
        public static final int ID_SYDALIO_DRAFTMENU_CANCEL_ISSUE = 2131820556;
        public static final int ID_SYDALIO_DRAFTMENU_CANCEL_SCREEN_CAPTURE = 2131820557;
        public static final int ID_SYDALIO_DRAFTMENU_CAPTURESCREEN = 2131820558;
        public static final int ID_SYDALIO_DRAFTMENU_CHANGE_BRANCH = 2131820559;
        public static final int ID_SYDALIO_DRAFTMENU_CLOSE = 2131820560;
        public static final int ID_SYDALIO_DRAFTMENU_CONFIRM_CHANGE_BRANCH = 2131820561;
        public static final int ID_SYDALIO_DRAFTMENU_CONFIRM_SCREEN_CAPTURE = 2131820562;
        public static final int ID_SYDALIO_DRAFTMENU_CREATE_ISSUE = 2131820563;
        public static final int ID_SYDALIO_DRAFTMENU_ENTER_SCREEN_NAME_HINT = 2131820564;
        public static final int ID_SYDALIO_DRAFTMENU_EXIT = 2131820565;
        public static final int ID_SYDALIO_DRAFTMENU_ISSUE_DESCRIPTION = 2131820566;
        public static final int ID_SYDALIO_DRAFTMENU_ISSUE_TITLE = 2131820567;
        public static final int ID_SYDALIO_DRAFTMENU_SELECT_SCREEN_NAME = 2131820568;
        public static final int ID_SYDALIO_DRAFTMENU_TAGSELECT = 2131820569;
        public static final int ID_SYDALIO_DRAFTMENU_TAG_HINT = 2131820570;
        public static final int ID_SYDALIO_DRAFTMENU_TAG_LOCAL_KEYS = 2131820571;
        public static final int ID_SYDALIO_DRAFTMENU_TAG_PERFORM = 2131820572;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ACTION_ABORT = 2131820573;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ACTION_ENABLE_DRAFT_MODE = 2131820574;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CHANGE_BRANCH_ERROR_BRANCH_DOES_NOT_EXIST = 2131820575;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CHANGE_BRANCH_EXPLANATION = 2131820576;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CHOOSE_YOUR_BRANCH = 2131820577;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CLOSING_NOTE = 2131820578;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_CLOSE_APPLICATION_QUESTION = 2131820579;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_CLOSE_APPLICATION_TITLE = 2131820580;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_REOPEN_APPLICATION = 2131820581;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_TITLE = 2131820582;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_CONFIRMATION_WILL_CLOSE_IN_X_SECONDS = 2131820583;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_DISABLE = 2131820584;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ENABLE = 2131820585;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_ENTER_DRAFT_MODE_PIN = 2131820586;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_PIN_EXPLANATION = 2131820587;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_TITLE = 2131820588;
        public static final int ID_SYDALIO_ENABLE_DRAFT_MODE_DIALOG_WRONG_PIN = 2131820589;
        public static final int ID_SYDALIO_LOADING = 2131820590;
        public static final int ID_SYDALIO_OK = 2131820591;
        public static final int ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR = 2131820592;
        public static final int ID_SYDALIO_SETTINGS_FILE_OUTDATED = 2131820593;
        public static final int ID_SYDALIO_TITLE_ERROR = 2131820594;
        public static final int ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE = 2131820595;
        public static final int ID_SYDALIO_WRONG_PIN = 2131820596;
        private string() {
        }
    }

}
