package cz.prineno.majetek.tabl;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int darkBlue1=0x7f08000e;
        public static final int darkBlue2=0x7f08000f;
        public static final int darkGray1=0x7f080008;
        public static final int darkGray2=0x7f080009;
        public static final int darkGreen1=0x7f08000c;
        public static final int darkGreen2=0x7f08000d;
        public static final int darkRed1=0x7f08000a;
        public static final int darkRed2=0x7f08000b;
        public static final int lightBlue1=0x7f080006;
        public static final int lightBlue2=0x7f080007;
        public static final int lightGray1=0x7f080000;
        public static final int lightGray2=0x7f080001;
        public static final int lightGreen1=0x7f080004;
        public static final int lightGreen2=0x7f080005;
        public static final int lightRed1=0x7f080002;
        public static final int lightRed2=0x7f080003;
    }
    public static final class drawable {
        public static final int barcode=0x7f020000;
        public static final int camera=0x7f020001;
        public static final int highlight=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int toggle_equal=0x7f020004;
        public static final int toggle_greater=0x7f020005;
        public static final int toggle_touched=0x7f020006;
        public static final int toggle_untouched=0x7f020007;
        public static final int zahlavi=0x7f020008;
    }
    public static final class id {
        public static final int allItems=0x7f0a0034;
        public static final int btnDisconnect=0x7f0a0043;
        public static final int btnReconnect=0x7f0a0042;
        public static final int btnSpeech=0x7f0a003f;
        public static final int chkComplete=0x7f0a0039;
        public static final int column_actualCount=0x7f0a0005;
        public static final int column_building=0x7f0a0000;
        public static final int column_buildingName=0x7f0a0001;
        public static final int column_expectedCount=0x7f0a0004;
        public static final int column_item=0x7f0a001f;
        public static final int column_kindName=0x7f0a0020;
        public static final int column_name=0x7f0a0003;
        public static final int column_room=0x7f0a0002;
        public static final int edtNote=0x7f0a0040;
        public static final int fragment=0x7f0a0006;
        public static final int fragmentItem=0x7f0a001b;
        public static final int fragmentRecord=0x7f0a001d;
        public static final int highlight=0x7f0a0021;
        public static final int highlightRemove=0x7f0a0023;
        public static final int highlightText=0x7f0a0022;
        public static final int horizontalScrollView=0x7f0a001e;
        public static final int imageView=0x7f0a0007;
        public static final int imgPhoto=0x7f0a0009;
        public static final int include=0x7f0a002f;
        public static final int include1=0x7f0a0032;
        public static final int lblAcquired=0x7f0a0019;
        public static final int lblCode=0x7f0a000b;
        public static final int lblCodes=0x7f0a0044;
        public static final int lblEan=0x7f0a000d;
        public static final int lblExpectedAmount=0x7f0a0038;
        public static final int lblKind=0x7f0a0011;
        public static final int lblName=0x7f0a0008;
        public static final int lblRoomCount=0x7f0a000f;
        public static final int lblSN=0x7f0a0015;
        public static final int lblState=0x7f0a0041;
        public static final int lblTotalCount=0x7f0a0013;
        public static final int lblUnitPrice=0x7f0a0017;
        public static final int list_category_label=0x7f0a0029;
        public static final int list_category_selector=0x7f0a002a;
        public static final int list_noItems=0x7f0a0030;
        public static final int list_progressBar=0x7f0a0031;
        public static final int list_search_clear=0x7f0a002e;
        public static final int list_search_label=0x7f0a002b;
        public static final int list_search_text=0x7f0a002c;
        public static final int list_speech=0x7f0a002d;
        public static final int nmbPlace1=0x7f0a003a;
        public static final int nmbPlace2=0x7f0a003b;
        public static final int ratRating=0x7f0a003d;
        public static final int root=0x7f0a0037;
        public static final int scrollView=0x7f0a001a;
        public static final int scrollView1=0x7f0a001c;
        public static final int selectRooms=0x7f0a0033;
        public static final int stats=0x7f0a0024;
        public static final int textView=0x7f0a0035;
        public static final int textView1=0x7f0a0010;
        public static final int textView11=0x7f0a0016;
        public static final int textView13=0x7f0a000e;
        public static final int textView14=0x7f0a0012;
        public static final int textView2=0x7f0a000a;
        public static final int textView3=0x7f0a003c;
        public static final int textView4=0x7f0a0018;
        public static final int textView5=0x7f0a003e;
        public static final int textView6=0x7f0a000c;
        public static final int textView9=0x7f0a0014;
        public static final int toggleEqual=0x7f0a0027;
        public static final int toggleGreater=0x7f0a0026;
        public static final int toggleTouched=0x7f0a0025;
        public static final int toggleUntouched=0x7f0a0028;
        public static final int version=0x7f0a0036;
        public static final int action_settings=0x7f0a0045;
        public static final int action_import=0x7f0a0046;
        public static final int action_export=0x7f0a0047;
    }
    public static final class layout {
        public static final int distribution_row=0x7f030000;
        public static final int fragment_wrapper=0x7f030001;
        public static final int fullscreen_image=0x7f030002;
        public static final int item=0x7f030003;
        public static final int item_record=0x7f030004;
        public static final int item_row=0x7f030005;
        public static final int limited=0x7f030006;
        public static final int list=0x7f030007;
        public static final int main=0x7f030008;
        public static final int main_buttons=0x7f030009;
        public static final int main_stats=0x7f03000a;
        public static final int record=0x7f03000b;
        public static final int room_row=0x7f03000c;
        public static final int rooms_activity=0x7f03000d;
        public static final int serial_listener=0x7f03000e;
        public static final int stats=0x7f03000f;
    }
    public static final class menu {
        public static final int common=0x7f090000;
        public static final int main=0x7f090001;
    }
    public static final class raw {
        public static final int dual=0x7f050000;
        public static final int error=0x7f050001;
        public static final int high=0x7f050002;
        public static final int low=0x7f050003;
        public static final int tone=0x7f050004;
        public static final int tone2=0x7f050005;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int button_mistnosti=0x7f060018;
        public static final int items_kind=0x7f060010;
        public static final int items_limited=0x7f060016;
        public static final int items_search=0x7f060011;
        public static final int items_tab=0x7f06000e;
        public static final int list_category_all=0x7f060012;
        public static final int list_category_label=0x7f060014;
        public static final int list_no_items=0x7f060015;
        public static final int list_search_label=0x7f060013;
        public static final int list_type_to_search_hint=0x7f06000d;
        public static final int main_sync_complete=0x7f060003;
        public static final int main_sync_error=0x7f060004;
        public static final int main_sync_error_column=0x7f060007;
        public static final int main_sync_error_file=0x7f060005;
        public static final int main_sync_error_line=0x7f060006;
        public static final int main_sync_package_not_found=0x7f060008;
        public static final int main_sync_please_wait=0x7f060002;
        public static final int main_sync_title=0x7f060001;
        public static final int menu_umisteni=0x7f060019;
        public static final int rooms_building=0x7f06000b;
        public static final int rooms_search=0x7f06000c;
        public static final int rooms_tab=0x7f06000a;
        public static final int serial_listener=0x7f060017;
        public static final int speech_not_supported=0x7f060009;
        public static final int stats_tab=0x7f06000f;
    }
    public static final class style {
        public static final int Label=0x7f070003;
        public static final int NoItems=0x7f070002;
        public static final int TextZahlavi=0x7f070001;
        public static final int ZakladniOkno=0x7f070000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
