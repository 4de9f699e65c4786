package cn.meltazo.e5_wifi;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int btn_resource = 2130968655;
        public static final int fakeBoldText = 2130968799;
        public static final int off_resource = 2130968943;
        public static final int on_resource = 2130968945;
        public static final int parent_id = 2130968958;

        private attr() {
        }
    }

    public static final class array {
        public static final int er = 2130903045;
        public static final int hour = 2130903047;
        public static final int jiu = 2130903048;
        public static final int minute = 2130903055;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099736;
        public static final int write = 2131100072;
        public static final int bg_timing = 2131099735;
        public static final int cengse = 2131099764;
        public static final int hui = 2131099840;
        public static final int touming = 2131100045;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165258;
        public static final int activity_vertical_margin = 2131165259;
        public static final int ert = 2131165348;
        public static final int itemheigt = 2131165367;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int about_android = 2131230809;
        public static final int back = 2131230860;
        public static final int back_click_e5wifi = 2131230861;
        public static final int back_default_e5wifi = 2131230863;
        public static final int bg_helplinear = 2131230869;
        public static final int bg_helplinear_click = 2131230870;
        public static final int bg_helplinear_default = 2131230871;
        public static final int bg_helptext = 2131230872;
        public static final int bg_linear = 2131230874;
        public static final int bg_linear_focused = 2131230875;
        public static final int bg_linear_normal = 2131230876;
        public static final int bg_switch_off = 2131230877;
        public static final int bg_switch_on = 2131230878;
        public static final int bg_title = 2131230879;
        public static final int btn_config = 2131230896;
        public static final int btn_config_click = 2131230897;
        public static final int btn_config_default = 2131230898;
        public static final int btn_menu = 2131230910;
        public static final int btn_show_fresh = 2131230923;
        public static final int btn_show_off = 2131230924;
        public static final int btn_show_on = 2131230925;
        public static final int btn_switch = 2131230929;
        public static final int clock = 2131231008;
        public static final int deletedevice_btn = 2131231030;
        public static final int deletedevice_btn_click = 2131231031;
        public static final int deletedevice_btn_default = 2131231032;
        public static final int drawer_shadow = 2131231052;
        public static final int edit_bg = 2131231056;
        public static final int gl_btn_gray = 2131231069;
        public static final int gl_btn_gray_click = 2131231070;
        public static final int gl_btn_gray_normal = 2131231071;
        public static final int gl_btn_green = 2131231072;
        public static final int gl_btn_green_click = 2131231073;
        public static final int gl_btn_green_normal = 2131231074;
        public static final int gl_indicator_autocrop = 2131231075;
        public static final int gl_indicator_autocrop2 = 2131231076;
        public static final int gl_rotate_left = 2131231077;
        public static final int gl_rotate_left_click = 2131231078;
        public static final int gl_rotate_left_normal = 2131231079;
        public static final int gl_rotate_right = 2131231080;
        public static final int gl_rotate_right_click = 2131231081;
        public static final int gl_rotate_right_normal = 2131231082;
        public static final int host_bg = 2131231085;
        public static final int hour = 2131231086;
        public static final int ic_launcher = 2131231124;
        public static final int icon_lock = 2131231316;
        public static final int icon_off_choose = 2131231322;
        public static final int icon_off_default = 2131231323;
        public static final int icon_on_choose = 2131231324;
        public static final int icon_on_default = 2131231325;
        public static final int icon_photo = 2131231328;
        public static final int icon_pw = 2131231329;
        public static final int icon_shot = 2131231331;
        public static final int icon_wifi = 2131231345;
        public static final int login_bg = 2131231572;
        public static final int min = 2131231608;
        public static final int more_icon_right = 2131231613;
        public static final int page_indicator_choose = 2131231665;
        public static final int page_indicator_default = 2131231666;
        public static final int pic_ap = 2131231679;
        public static final int pic_touxiang = 2131231680;
        public static final int show_pass = 2131231849;
        public static final int show_pass_choose = 2131231850;
        public static final int show_pass_default = 2131231851;
        public static final int timing_icon_off = 2131232009;
        public static final int timing_icon_on = 2131232010;
        public static final int timing_linear_bg = 2131232011;
        public static final int uploading = 2131232021;
        public static final int welcome = 2131232027;
        public static final int wheel_bg_g5e5wifi = 2131232030;
        public static final int wheel_val_g5e5wifi = 2131232034;
        public static final int wifi_1select = 2131232037;
        public static final int wifi_2 = 2131232038;
        public static final int wifi_2default = 2131232039;
        public static final int wifi_2select = 2131232040;
        public static final int wifi_3 = 2131232041;
        public static final int wifi_3default = 2131232042;
        public static final int wifi_3select = 2131232043;
        public static final int wifi_icon0 = 2131232045;
        public static final int wifi_icon1 = 2131232046;
        public static final int wifi_icon2 = 2131232047;
        public static final int wifi_icon3 = 2131232048;
        public static final int wifi_icon4 = 2131232049;
        public static final int write = 2131232050;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adapter_netlist_linear = 2131296346;
        public static final int adapter_netlist_name = 2131296347;
        public static final int adapter_wifiname_linear = 2131296348;
        public static final int adapter_wifiname_lock = 2131296349;
        public static final int adapter_wifiname_name = 2131296350;
        public static final int adapter_wifiname_wifi = 2131296351;
        public static final int adaptertimingImageOnoff = 2131296352;
        public static final int adaptertimingImageRight = 2131296353;
        public static final int adaptertimingLinear = 2131296354;
        public static final int adaptertimingSlip = 2131296355;
        public static final int adaptertimingTextRepeat = 2131296356;
        public static final int adaptertimingTextTime = 2131296357;
        public static final int apdirectionBtn = 2131296396;
        public static final int content_linear = 2131296577;
        public static final int drawer_layout = 2131296677;
        public static final int edittimingBtn1 = 2131296689;
        public static final int edittimingBtn2 = 2131296690;
        public static final int edittimingBtn3 = 2131296691;
        public static final int edittimingBtn4 = 2131296692;
        public static final int edittimingBtn5 = 2131296693;
        public static final int edittimingBtn6 = 2131296694;
        public static final int edittimingBtn7 = 2131296695;
        public static final int edittimingImageOff = 2131296696;
        public static final int edittimingImageOn = 2131296697;
        public static final int feedbackEdit = 2131296736;
        public static final int fragmentHost = 2131296756;
        public static final int fragmentMore = 2131296757;
        public static final int fragmentTiming = 2131296758;
        public static final int gl_modify_avatar_bottom = 2131296769;
        public static final int gl_modify_avatar_cancel = 2131296770;
        public static final int gl_modify_avatar_image = 2131296771;
        public static final int gl_modify_avatar_rotate_left = 2131296772;
        public static final int gl_modify_avatar_rotate_right = 2131296773;
        public static final int gl_modify_avatar_save = 2131296774;
        public static final int help1WebView = 2131296791;
        public static final int helpLinear1 = 2131296792;
        public static final int helpLinear2 = 2131296793;
        public static final int helpLinear3 = 2131296794;
        public static final int helpLinear4 = 2131296795;
        public static final int hostlistImageMenu = 2131296800;
        public static final int hostpageGroup = 2131296803;
        public static final int hostpagePager = 2131296804;
        public static final int itemChildLinearVisible = 2131297095;
        public static final int itemEditName = 2131297096;
        public static final int itemImageHead = 2131297097;
        public static final int itemImagePhoto = 2131297098;
        public static final int itemImageShot = 2131297099;
        public static final int itemLinearPhoto = 2131297100;
        public static final int itemSlip = 2131297101;
        public static final int left_drawer = 2131297185;
        public static final int linear = 2131297190;
        public static final int linearLayout1 = 2131297192;
        public static final int linearLayout2 = 2131297193;
        public static final int listLinearZong = 2131297196;
        public static final int loginBtnAp = 2131297206;
        public static final int loginBtnConfig = 2131297207;
        public static final int loginEditPass = 2131297210;
        public static final int loginEditWifi = 2131297211;
        public static final int loginImageShowpass = 2131297214;
        public static final int moreBtnDelete = 2131297322;
        public static final int moreLinearBangzhu = 2131297323;
        public static final int moreLinearFankui = 2131297324;
        public static final int moreLinearGuanyu = 2131297325;
        public static final int netBtnConfig = 2131297356;
        public static final int netEditPass = 2131297357;
        public static final int netImageSelect = 2131297358;
        public static final int netImageShowpass = 2131297359;
        public static final int netListView = 2131297360;
        public static final int netTextWifi = 2131297361;
        public static final int net_list_listView = 2131297362;
        public static final int progressBar1 = 2131297468;
        public static final int showImageFresh = 2131297631;
        public static final int showImageMenu = 2131297632;
        public static final int showImageONOFF = 2131297633;
        public static final int showTextTime = 2131297634;
        public static final int showTextWeek = 2131297635;
        public static final int showTextkaiguan = 2131297636;
        public static final int text1 = 2131297713;
        public static final int text2 = 2131297714;
        public static final int text3 = 2131297715;
        public static final int text4 = 2131297716;
        public static final int text6 = 2131297717;
        public static final int timeHourWheel = 2131297767;
        public static final int timeMinuteWheel = 2131297768;
        public static final int timingListView = 2131297810;
        public static final int titleImageBack1 = 2131297830;
        public static final int titleImageBackE5wifi = 2131297831;
        public static final int titleTextSave1 = 2131297833;
        public static final int titleTextSaveE5wifi = 2131297834;
        public static final int titleTextTitle1 = 2131297836;
        public static final int titleTextTitleE5wifi = 2131297837;
        public static final int welcomeLinear = 2131298008;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about_e5wifi = 2131492892;
        public static final int activity_apdirections_e5wifi = 2131492893;
        public static final int activity_edittiming_e5wifi = 2131492894;
        public static final int activity_feedback_e5wifi = 2131492895;
        public static final int activity_help1_e5wifi = 2131492897;
        public static final int activity_help_e5wifi = 2131492898;
        public static final int activity_host_list_e5wifi = 2131492899;
        public static final int activity_host_show_e5wifi = 2131492900;
        public static final int activity_login_e5wifi = 2131492901;
        public static final int activity_main_e5wifi = 2131492903;
        public static final int activity_net_e5wifi = 2131492904;
        public static final int activity_net_list_e5wifi = 2131492905;
        public static final int activity_welcome_e5wifi = 2131492908;
        public static final int adapter_item_child_e5wifi = 2131492909;
        public static final int adapter_item_timing_e5wifi = 2131492910;
        public static final int adapter_netlist_listview_e5wifi = 2131492911;
        public static final int adapter_wifi_name_e5wifi = 2131492912;
        public static final int fragment_host_e5wifi = 2131492959;
        public static final int fragment_more_e5wifi = 2131492961;
        public static final int fragment_timing_e5wifi = 2131492963;
        public static final int gl_modify_avatar = 2131492965;
        public static final int include_title_e5wifi = 2131492970;
        public static final int uploading_e5wifi = 2131493179;

        private layout() {
        }
    }

    public static final class string {
        public static final int anzhuzhujikaiguanjianshangdian = 2131689577;
        public static final int apmoshi = 2131689579;
        public static final int app_name = 2131689581;
        public static final int app_name_e5 = 2131689582;
        public static final int app_name_e5wifi = 2131689583;
        public static final int appeizhi = 2131689589;
        public static final int bangzhu = 2131689593;
        public static final int baocun = 2131689594;
        public static final int bianji = 2131689595;
        public static final int buxiexie = 2131689597;
        public static final int caozuoshibai = 2131689601;
        public static final int chaoshi = 2131689644;
        public static final int chongfu = 2131689647;
        public static final int chongzhiwangluo = 2131689648;
        public static final int chushihua = 2131689656;
        public static final int congbu = 2131689679;
        public static final int dakaishoujizhongdewangluoshezhi = 2131689682;
        public static final int dingshishezhi = 2131689704;
        public static final int dongzuo = 2131689705;
        public static final int e5wifi_to_g5 = 2131689706;
        public static final int er = 2131689713;
        public static final int fasong = 2131689716;
        public static final int gengduo = 2131689725;
        public static final int gongzuori = 2131689727;
        public static final int guanbi = 2131689728;
        public static final int guanyu = 2131689729;
        public static final int helpText1 = 2131689731;
        public static final int helpText2 = 2131689732;
        public static final int helpText3 = 2131689733;
        public static final int helpText4 = 2131689734;
        public static final int helpText5 = 2131689735;
        public static final int helpText6 = 2131689736;
        public static final int helpText7 = 2131689737;
        public static final int helpText8 = 2131689738;
        public static final int huanyingnintichubaoguideyijianhejianyi = 2131689746;
        public static final int idyibeizhanyong = 2131689747;
        public static final int kaiqi = 2131689898;
        public static final int kaishi = 2131689899;
        public static final int liu = 2131689910;
        public static final int meitian = 2131689919;
        public static final int ninquedingtuichuchengxuma = 2131689945;
        public static final int ninquedingyaoshanchushebeima = 2131689946;
        public static final int ninquedingyaozhuxiaoshebeima = 2131689947;
        public static final int peizhishibaiqingchongxinpeizhi = 2131689974;
        public static final int peizhiwangchen = 2131689975;
        public static final int pingjia = 2131689977;
        public static final int qingdengdai = 2131689989;
        public static final int qingjiangshoujilianjieluyouqi = 2131689990;
        public static final int qingkaiqishoujiwifi = 2131689991;
        public static final int qinglianjieWiFi = 2131689992;
        public static final int qingshurunindeemail = 2131689993;
        public static final int qingshurunindefankuiyijian = 2131689994;
        public static final int qingshuruwifimingcheng = 2131689995;
        public static final int qingxuanzeyaolianjiedewangluo = 2131689996;
        public static final int quappstorepingfen = 2131690002;
        public static final int queding = 2131690003;
        public static final int quedingchongxinpeizhiwangluoma = 2131690004;
        public static final int querenchushihua = 2131690005;
        public static final int quxiao = 2131690006;
        public static final int ri = 2131690017;
        public static final int ruguonixihuan = 2131690018;
        public static final int san = 2131690027;
        public static final int saomiaoerweima = 2131690028;
        public static final int shanchushebei = 2131690043;
        public static final int shaohouzaitishiwo = 2131690044;
        public static final int shebeibuzaixian = 2131690045;
        public static final int shebeiid = 2131690046;
        public static final int shebeiidbucunzai = 2131690047;
        public static final int shebeiidchangduwei12wei = 2131690048;
        public static final int shebeiweiyuappguanlian = 2131690049;
        public static final int shuaxin = 2131690050;
        public static final int si = 2131690051;
        public static final int tianjiashebeishibai = 2131690210;
        public static final int tianjiayilianwangshebei = 2131690211;
        public static final int tishi = 2131690212;
        public static final int wancheng = 2131690220;
        public static final int wanluofanmang = 2131690221;
        public static final int weizhaodao = 2131690222;
        public static final int weizhaodaotupian = 2131690223;
        public static final int weizhicuowu = 2131690224;
        public static final int wifimima = 2131690225;
        public static final int wifimingcheng = 2131690226;
        public static final int wu = 2131690229;
        public static final int wufalianjiedaowangluo = 2131690230;
        public static final int xianshimima = 2131690232;
        public static final int xiayibu = 2131690233;
        public static final int xiayizudingshi = 2131690234;
        public static final int xingqi = 2131690236;
        public static final int xiugaizijimingcheng = 2131690237;
        public static final int yi = 2131690238;
        public static final int yijianfankui = 2131690239;
        public static final int yijianpeizhi = 2131690240;
        public static final int zhengzaipeizhiwangluo = 2131690241;
        public static final int zhinengpeizhi = 2131690242;
        public static final int zhouer = 2131690243;
        public static final int zhouliu = 2131690244;
        public static final int zhoumo = 2131690245;
        public static final int zhouri = 2131690246;
        public static final int zhousan = 2131690247;
        public static final int zhousi = 2131690248;
        public static final int zhouwu = 2131690249;
        public static final int zhouyi = 2131690250;
        public static final int zhujidingshi = 2131690251;
        public static final int zhujiemian = 2131690252;
        public static final int zhuxiaoshebei = 2131690253;
        public static final int ziji = 2131690254;
        public static final int zijiliebiao = 2131690256;

        private string() {
        }
    }

    public static final class styleable {
        public static final int qdSlipButton_btn_resource = 0;
        public static final int qdSlipButton_off_resource = 1;
        public static final int qdSlipButton_on_resource = 2;
        public static final int[] qdSlipButton = {2130968655, 2130968943, 2130968945};
        public static final int qdTextView_fakeBoldText = 0;
        public static final int[] qdTextView = {2130968799};
        public static final int qdTextView2_parent_id = 0;
        public static final int[] qdTextView2 = {2130968958};

        private styleable() {
        }
    }

    public static final class style {
        public static final int alertDialog = 2131755448;
        public static final int AppTheme = 2131755020;
        public static final int my_dialog = 2131755455;

        private style() {
        }
    }
}
