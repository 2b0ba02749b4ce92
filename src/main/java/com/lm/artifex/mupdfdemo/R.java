package com.lm.artifex.mupdfdemo;

public final class R {
    public static final class color {
        public static final int busy_indicator=0x7f08000e;
        public static final int button_normal=0x7f08000f;
        public static final int button_pressed=0x7f080010;
        public static final int canvas=0x7f08000b;
        public static final int page_indicator=0x7f08000d;
        public static final int seek_progress=0x7f080017;
        public static final int seek_thumb=0x7f080016;
        public static final int text_border_focused=0x7f080015;
        public static final int text_border_normal=0x7f080013;
        public static final int text_border_pressed=0x7f080014;
        public static final int text_normal=0x7f080011;
        public static final int text_pressed=0x7f080012;
        public static final int thumb_normal=0x7f080018;
        public static final int thumb_selected=0x7f080019;
        public static final int toolbar=0x7f08000c;
    }
    public static final class drawable {
        public static final int busy=0x7f02008f;
        public static final int darkdenim3=0x7f0200fe;
        public static final int icon=0x7f02013d;
        public static final int page_num=0x7f02022d;
        public static final int seek_progress=0x7f02025f;
        public static final int seek_thumb=0x7f020260;
        public static final int selector_thumb_item_bkg=0x7f02027f;
        public static final int tiled_background=0x7f0202b3;
    }
    public static final class id {
        public static final int adview=0x7f0a024f;
        public static final int bottom_bar=0x7f0a0024;
        public static final int docNameText=0x7f0a0026;
        public static final int filemanager=0x7f0a0250;
        public static final int icon=0x7f0a0194;
        public static final int info=0x7f0a002a;
        public static final int lowerButtons=0x7f0a0027;
        public static final int name=0x7f0a0197;
        public static final int pageNumber=0x7f0a0029;
        public static final int pageSlider=0x7f0a0028;
        public static final int pdf_image=0x7f0a00b3;
        public static final int pdf_image_frame=0x7f0a00b2;
        public static final int switcher=0x7f0a0025;
        public static final int textView=0x7f0a00b4;
        public static final int webview=0x7f0a01eb;
    }
    public static final class layout {
        public static final int buttons=0x7f030007;
        public static final int custom_data_view=0x7f030026;
        public static final int main=0x7f030086;
        public static final int picker_entry=0x7f03008f;
        public static final int print_dialog=0x7f030093;
        public static final int textentry=0x7f0300a7;
    }
    public static final class string {
        public static final int accept=0x7f0b007f;
        public static final int app_name=0x7f0b0000;
        public static final int cancel=0x7f0b0080;
        public static final int cannot_open_buffer=0x7f0b0081;
        public static final int cannot_open_document=0x7f0b0082;
        public static final int cannot_open_file_Path=0x7f0b0083;
        public static final int choose_value=0x7f0b0084;
        public static final int delete=0x7f0b0087;
        public static final int dismiss=0x7f0b0088;
        public static final int enter_password=0x7f0b0086;
        public static final int fill_out_text_field=0x7f0b0085;
        public static final int file_cannot_open=0x7f0b008e;
        public static final int highlight=0x7f0b0089;
        public static final int more=0x7f0b008a;
        public static final int no=0x7f0b008b;
        public static final int not_supported=0x7f0b008c;
        public static final int okay=0x7f0b008d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
    }
}
