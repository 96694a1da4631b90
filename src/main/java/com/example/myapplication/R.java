package com.example.myapplication;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent_gold = 2131034137;
        public static int bg_dark = 2131034146;
        public static int bg_deep_navy = 2131034147;
        public static int black = 2131034148;
        public static int bottom_nav_item_color = 2131034149;
        public static int card_background = 2131034160;
        public static int card_stroke = 2131034161;
        public static int input_background = 2131034214;
        public static int nav_background = 2131034839;
        public static int primary_neon = 2131034846;
        public static int purple_200 = 2131034851;
        public static int purple_500 = 2131034852;
        public static int purple_700 = 2131034853;
        public static int teal_200 = 2131034866;
        public static int teal_700 = 2131034867;
        public static int text_subtle = 2131034868;
        public static int white = 2131034871;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_hardware_score_badge = 2131165306;
        public static int bg_main_gradient = 2131165307;
        public static int bg_market_tab_normal = 2131165308;
        public static int bg_market_tab_selected = 2131165309;
        public static int bg_mining_button_start = 2131165310;
        public static int bg_mining_button_stop = 2131165311;
        public static int bg_mining_rate_badge = 2131165312;
        public static int bg_signin_blue_bar = 2131165313;
        public static int bg_signin_button_blue = 2131165314;
        public static int bg_signin_calendar_cell = 2131165315;
        public static int bg_signin_calendar_today = 2131165316;
        public static int bg_signin_day_checked = 2131165317;
        public static int bg_signin_day_today = 2131165318;
        public static int bg_signin_day_unchecked = 2131165319;
        public static int bg_signin_panel = 2131165320;
        public static int ic_launcher_background = 2131165344;
        public static int ic_launcher_foreground = 2131165345;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutUsButton = 2131230734;
        public static int addressQrImage = 2131230789;
        public static int addressText = 2131230790;
        public static int balanceText = 2131230804;
        public static int bottomNav = 2131230811;
        public static int changePasswordButton = 2131230822;
        public static int checkUpdateButton = 2131230823;
        public static int chip15m = 2131230826;
        public static int chip1d = 2131230827;
        public static int chip1h = 2131230828;
        public static int chip1m = 2131230829;
        public static int chip4h = 2131230830;
        public static int coinChangeText = 2131230837;
        public static int coinPriceText = 2131230838;
        public static int coinSymbolText = 2131230839;
        public static int coinTurnoverText = 2131230840;
        public static int copyActionsRow = 2131230849;
        public static int copyAddressButton = 2131230850;
        public static int copyMnemonicButton = 2131230851;
        public static int copyShareButton = 2131230852;
        public static int createWalletButton = 2131230856;
        public static int downloadQrImage = 2131230878;
        public static int fragmentContainer = 2131230914;
        public static int generatedWalletAddressText = 2131230917;
        public static int generatedWalletMessageText = 2131230918;
        public static int generatedWalletTitleText = 2131230919;
        public static int hardwareRuleButton = 2131230927;
        public static int headerChangeText = 2131230928;
        public static int headerNameTurnoverText = 2131230929;
        public static int headerPriceText = 2131230930;
        public static int importWalletButton = 2131230942;
        public static int infoBackButton = 2131230945;
        public static int infoContainer = 2131230946;
        public static int infoFooterText = 2131230947;
        public static int infoTitleText = 2131230948;
        public static int inviteAddressText = 2131230950;
        public static int inviteBackButton = 2131230951;
        public static int inviteCodeText = 2131230952;
        public static int inviteRuleButton = 2131230953;
        public static int invitedUsersText = 2131230954;
        public static int klineBackText = 2131230961;
        public static int klineChart = 2131230962;
        public static int klineIntervalGroup = 2131230963;
        public static int klineMaText = 2131230964;
        public static int klinePriceMetaText = 2131230965;
        public static int klineQuoteTabText = 2131230966;
        public static int klineRoot = 2131230967;
        public static int klineStatsText = 2131230968;
        public static int klineTitleText = 2131230969;
        public static int klineVolumeChart = 2131230970;
        public static int languageButton = 2131230972;
        public static int levelRewardRuleButton = 2131230977;
        public static int levelRuleButton = 2131230978;
        public static int mainRoot = 2131230985;
        public static int markerOhlcvText = 2131230986;
        public static int markerTimeText = 2131230987;
        public static int marketHintText = 2131230988;
        public static int marketRecycler = 2131230989;
        public static int marketSearchInput = 2131230990;
        public static int minerHashrateFactorsText = 2131231017;
        public static int minerInviteButton = 2131231018;
        public static int minerLevelLeftText = 2131231019;
        public static int minerLevelProgressBar = 2131231020;
        public static int minerLevelProgressText = 2131231021;
        public static int minerLevelRightText = 2131231022;
        public static int minerPointsInviteText = 2131231023;
        public static int minerPointsLevelRewardText = 2131231024;
        public static int minerPointsSignInText = 2131231025;
        public static int minerPointsTotalText = 2131231026;
        public static int minerRankButton = 2131231027;
        public static int minerRateBadgeButton = 2131231028;
        public static int minerRateBadgeText = 2131231029;
        public static int minerRateBadgeUnitText = 2131231030;
        public static int minerSignInButton = 2131231031;
        public static int miningBootstrapMessage = 2131231033;
        public static int miningBootstrapPanel = 2131231034;
        public static int miningBootstrapTitle = 2131231035;
        public static int miningButton = 2131231036;
        public static int miningHashrateText = 2131231037;
        public static int miningStatusText = 2131231038;
        public static int mnemonicGrid = 2131231039;
        public static int mnemonicText = 2131231040;
        public static int profileSummaryText = 2131231120;
        public static int rankingBackButton = 2131231124;
        public static int rankingListText = 2131231125;
        public static int rankingStatusText = 2131231126;
        public static int rateBackText = 2131231127;
        public static int rateFormulaText = 2131231128;
        public static int ratePointsText = 2131231129;
        public static int rateResultText = 2131231130;
        public static int rateTitleText = 2131231131;
        public static int sellMiningButton = 2131231165;
        public static int signInRuleButton = 2131231170;
        public static int splashRoot = 2131231180;
        public static int switchWalletButton = 2131231200;
        public static int tab_market = 2131231202;
        public static int tab_miming = 2131231203;
        public static int tab_mineral = 2131231204;
        public static int tab_profile = 2131231205;
        public static int themeButton = 2131231235;
        public static int viewAddressButton = 2131231257;
        public static int walletStatusText = 2131231265;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_market_kline = 2131427357;
        public static int activity_miner_info = 2131427358;
        public static int activity_miner_invite = 2131427359;
        public static int activity_miner_ranking = 2131427360;
        public static int activity_mining_rate_detail = 2131427361;
        public static int activity_splash = 2131427362;
        public static int dialog_wallet_generated = 2131427379;
        public static int fragment_market = 2131427380;
        public static int fragment_mineral = 2131427381;
        public static int fragment_mining = 2131427382;
        public static int fragment_profile = 2131427383;
        public static int fragment_wallet_entry = 2131427384;
        public static int item_market_coin = 2131427385;
        public static int view_kline_marker = 2131427447;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int bip39_english = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int balance_default = 2131820574;
        public static int balance_format = 2131820575;
        public static int confirm = 2131820593;
        public static int create_wallet = 2131820594;
        public static int dashboard_subtitle = 2131820595;
        public static int dashboard_title = 2131820596;
        public static int data_loading = 2131820597;
        public static int import_wallet = 2131820605;
        public static int invalid_mnemonic = 2131820606;
        public static int kline_depth_header = 2131820608;
        public static int kline_depth_summary_format = 2131820609;
        public static int kline_extra_stats_format = 2131820610;
        public static int kline_fallback_used = 2131820611;
        public static int kline_interval_15m = 2131820612;
        public static int kline_interval_1d = 2131820613;
        public static int kline_interval_1h = 2131820614;
        public static int kline_interval_1m = 2131820615;
        public static int kline_interval_4h = 2131820616;
        public static int kline_loading_with_interval = 2131820617;
        public static int kline_ma_summary_format = 2131820618;
        public static int kline_price_meta_format = 2131820619;
        public static int kline_stats_format = 2131820620;
        public static int kline_tab_depth = 2131820621;
        public static int kline_tab_info = 2131820622;
        public static int kline_tab_quote = 2131820623;
        public static int kline_tab_trade_data = 2131820624;
        public static int kline_tab_trades = 2131820625;
        public static int kline_title_format = 2131820626;
        public static int kline_trades_header = 2131820627;
        public static int kline_trades_summary_format = 2131820628;
        public static int language_en = 2131820629;
        public static int language_ja = 2131820630;
        public static int language_ko = 2131820631;
        public static int language_zh = 2131820632;
        public static int market_board_hint = 2131820649;
        public static int market_board_hint_count = 2131820650;
        public static int market_board_title = 2131820651;
        public static int market_col_24h_change = 2131820652;
        public static int market_col_change = 2131820653;
        public static int market_col_latest_price = 2131820654;
        public static int market_col_name_turnover = 2131820655;
        public static int market_col_pair = 2131820656;
        public static int market_col_price = 2131820657;
        public static int market_load_failed = 2131820658;
        public static int market_no_data = 2131820659;
        public static int market_placeholder = 2131820660;
        public static int market_quick_loaded_hint = 2131820661;
        public static int market_search_hint = 2131820662;
        public static int market_timeout_fallback_hint = 2131820663;
        public static int miner_copy_share_link = 2131820686;
        public static int miner_dashboard_title = 2131820687;
        public static int miner_hardware_factor_label = 2131820688;
        public static int miner_hardware_points_format = 2131820689;
        public static int miner_hashrate_factor_format = 2131820690;
        public static int miner_hashrate_factor_new_format = 2131820691;
        public static int miner_hashrate_title = 2131820692;
        public static int miner_hashrate_value_format = 2131820693;
        public static int miner_hashrate_value_new_format = 2131820694;
        public static int miner_info_default_title = 2131820695;
        public static int miner_info_hardware_content_format = 2131820696;
        public static int miner_info_hardware_title = 2131820697;
        public static int miner_info_invite_rules = 2131820698;
        public static int miner_info_invite_title = 2131820699;
        public static int miner_info_level_boost_rules = 2131820700;
        public static int miner_info_level_boost_title = 2131820701;
        public static int miner_info_level_reward_rules = 2131820702;
        public static int miner_info_level_reward_title = 2131820703;
        public static int miner_info_level_rules = 2131820704;
        public static int miner_info_level_title = 2131820705;
        public static int miner_info_signin_rules = 2131820706;
        public static int miner_info_signin_title = 2131820707;
        public static int miner_invite_address_format = 2131820708;
        public static int miner_invite_button = 2131820709;
        public static int miner_invite_code_format = 2131820710;
        public static int miner_invite_points_format = 2131820711;
        public static int miner_invited_count_format = 2131820712;
        public static int miner_invited_users_label = 2131820713;
        public static int miner_invited_users_title = 2131820714;
        public static int miner_level_boost_factor_label = 2131820715;
        public static int miner_level_label_format = 2131820716;
        public static int miner_level_progress_format = 2131820717;
        public static int miner_level_reward_points_format = 2131820718;
        public static int miner_machine_level_title = 2131820719;
        public static int miner_machine_level_value_format = 2131820720;
        public static int miner_machine_rate_value_format = 2131820721;
        public static int miner_member_level_value_format = 2131820722;
        public static int miner_member_title = 2131820723;
        public static int miner_mining_rate_hint = 2131820724;
        public static int miner_network_cellular = 2131820725;
        public static int miner_network_ethernet = 2131820726;
        public static int miner_network_unknown = 2131820727;
        public static int miner_network_wifi = 2131820728;
        public static int miner_points_breakdown_format = 2131820729;
        public static int miner_points_total_format = 2131820730;
        public static int miner_ranking_dialog_title = 2131820731;
        public static int miner_ranking_me_format = 2131820732;
        public static int miner_ranking_me_simple_format = 2131820733;
        public static int miner_ranking_placeholder = 2131820734;
        public static int miner_rate_detail_title = 2131820735;
        public static int miner_rate_formula_text = 2131820736;
        public static int miner_rate_points_text = 2131820737;
        public static int miner_rate_result_text = 2131820738;
        public static int miner_rate_unit = 2131820739;
        public static int miner_share_link_copied = 2131820740;
        public static int miner_share_link_missing = 2131820741;
        public static int miner_sign_in = 2131820742;
        public static int miner_signed_in = 2131820743;
        public static int miner_signin_points_format = 2131820744;
        public static int miner_signin_records_title = 2131820745;
        public static int miner_signin_reward_rules_detail = 2131820746;
        public static int miner_signin_total_points_format = 2131820747;
        public static int miner_subtitle_format = 2131820748;
        public static int miner_view_rankings = 2131820749;
        public static int mineral_placeholder = 2131820750;
        public static int mining_bootstrap_step_1 = 2131820751;
        public static int mining_bootstrap_step_2 = 2131820752;
        public static int mining_bootstrap_step_3 = 2131820753;
        public static int mining_bootstrap_step_4 = 2131820754;
        public static int mining_bootstrap_title = 2131820755;
        public static int mining_hashrate_label = 2131820756;
        public static int mining_last_sync_format = 2131820757;
        public static int mining_manual_refresh = 2131820758;
        public static int mining_not_running = 2131820759;
        public static int mining_running = 2131820760;
        public static int mining_section_title = 2131820761;
        public static int mining_sell_coming_soon = 2131820762;
        public static int mining_sell_minerals = 2131820763;
        public static int mining_sync_error = 2131820764;
        public static int mining_sync_idle = 2131820765;
        public static int mining_sync_live = 2131820766;
        public static int mining_sync_progress = 2131820767;
        public static int mining_sync_retrying = 2131820768;
        public static int mining_sync_waiting = 2131820769;
        public static int mining_syncing = 2131820770;
        public static int mining_wallet_masked = 2131820771;
        public static int mining_wallet_masked_format = 2131820772;
        public static int mnemonic_hint = 2131820773;
        public static int next_step = 2131820836;
        public static int onboarding_subtitle = 2131820837;
        public static int onboarding_title = 2131820838;
        public static int profile_about_us = 2131820844;
        public static int profile_address_visible_format = 2131820845;
        public static int profile_change_language = 2131820846;
        public static int profile_change_view_password = 2131820847;
        public static int profile_check_update = 2131820848;
        public static int profile_copy_address = 2131820849;
        public static int profile_copy_done = 2131820850;
        public static int profile_copy_mnemonic = 2131820851;
        public static int profile_language_changed = 2131820852;
        public static int profile_language_label = 2131820853;
        public static int profile_mnemonic_visible_format = 2131820854;
        public static int profile_password_change_title = 2131820855;
        public static int profile_password_hint = 2131820856;
        public static int profile_password_invalid = 2131820857;
        public static int profile_password_prompt = 2131820858;
        public static int profile_password_required = 2131820859;
        public static int profile_password_saved = 2131820860;
        public static int profile_password_set_title = 2131820861;
        public static int profile_password_updated = 2131820862;
        public static int profile_password_verify_new = 2131820863;
        public static int profile_password_verify_old = 2131820864;
        public static int profile_placeholder = 2131820865;
        public static int profile_placeholder_update = 2131820866;
        public static int profile_settings = 2131820867;
        public static int profile_summary_format = 2131820868;
        public static int profile_switch_wallet = 2131820869;
        public static int profile_switch_wallet_confirm = 2131820870;
        public static int profile_theme_changed = 2131820871;
        public static int profile_theme_label = 2131820872;
        public static int profile_toggle_theme = 2131820873;
        public static int profile_view_wallet_address = 2131820874;
        public static int profile_wallet_address = 2131820875;
        public static int profile_wallet_missing = 2131820876;
        public static int splash_subtitle = 2131820883;
        public static int start_mining = 2131820884;
        public static int stop_mining = 2131820886;
        public static int tab_market = 2131820887;
        public static int tab_miming = 2131820888;
        public static int tab_mineral = 2131820889;
        public static int tab_not_implemented = 2131820890;
        public static int tab_profile = 2131820891;
        public static int theme_dark = 2131820892;
        public static int theme_light = 2131820893;
        public static int wallet_address_allocating = 2131820894;
        public static int wallet_backup_verified = 2131820895;
        public static int wallet_backup_verify_failed = 2131820896;
        public static int wallet_backup_verify_message = 2131820897;
        public static int wallet_backup_verify_title = 2131820898;
        public static int wallet_backup_word_hint_format = 2131820899;
        public static int wallet_copy_mnemonic = 2131820900;
        public static int wallet_create_failed = 2131820901;
        public static int wallet_create_message = 2131820902;
        public static int wallet_create_title = 2131820903;
        public static int wallet_created = 2131820904;
        public static int wallet_generated_address = 2131820905;
        public static int wallet_generated_message = 2131820906;
        public static int wallet_generated_mnemonic = 2131820907;
        public static int wallet_generated_title = 2131820908;
        public static int wallet_import_failed = 2131820909;
        public static int wallet_import_message = 2131820910;
        public static int wallet_import_title = 2131820911;
        public static int wallet_imported = 2131820912;
        public static int wallet_mnemonic_chip_format = 2131820913;
        public static int wallet_mnemonic_copied = 2131820914;
        public static int wallet_not_ready = 2131820915;
        public static int wallet_password_hint = 2131820916;
        public static int wallet_pool_reserve_failed = 2131820917;
        public static int wallet_pool_wait_reserve = 2131820918;
        public static int wallet_ready_format = 2131820919;
        public static int wallet_regenerate = 2131820920;
        public static int wallet_required_for_mining = 2131820921;
        public static int wallet_section_title = 2131820922;
        public static int wallet_server_unreachable = 2131820923;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2131886705;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;

        private xml() {
        }
    }
}
